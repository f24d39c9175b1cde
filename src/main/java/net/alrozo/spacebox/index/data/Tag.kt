package net.alrozo.spacebox.index.data

/**
 * Tag has no SerializedName keys; name and icon are non-null Strings.
 */
data class Tag(
        var name:String,
        var icon:String
)
