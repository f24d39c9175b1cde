package net.alrozo.spacebox.index.data

/**
 * Tag has no c_2 keys; name and icon are non-null Strings.
 */
data class Tag(
        var name:String,
        var icon:String
)
