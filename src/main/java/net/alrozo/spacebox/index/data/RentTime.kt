package net.alrozo.spacebox.index.data

/**
 * Unlike the other classes here, no property carries a SerializedName key.
 */
data class RentTime(
        var day : String,
        var duration : Float,   // float
        var startTime : String,
        var endTime : String,
        var display : String
)
