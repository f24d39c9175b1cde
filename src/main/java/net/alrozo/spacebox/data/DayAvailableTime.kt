/*
 * Pairs a start and an end time string, read from start_at and end_at, and makes the pair
 * Parcelable so it can be passed in an Android Parcel.
 */
package net.alrozo.spacebox.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DayAvailableTime(
        @SerializedName("start_at")
        var startTime: String,
        @SerializedName("end_at")
        var endTime: String) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString())

    /**
     * Field order must match the reads in the Parcel constructor, startTime first, or the two
     * values come back swapped.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(startTime)
        parcel.writeString(endTime)
    }

    /**
     * Zero means no file descriptors or other special objects are inside.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<DayAvailableTime> {
        override fun createFromParcel(parcel: Parcel): DayAvailableTime {
            return DayAvailableTime(parcel)
        }

        override fun newArray(size: Int): Array<DayAvailableTime?> {
            return arrayOfNulls(size)
        }
    }

}
