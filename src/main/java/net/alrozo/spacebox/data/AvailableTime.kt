/*
 * Holds today's and tomorrow's DayAvailableTime lists so they can travel inside an Android Parcel.
 */
package net.alrozo.spacebox.data

import android.os.Parcel
import android.os.Parcelable

data class AvailableTime(
        var today: ArrayList<DayAvailableTime>? = null,
        var tomorrow: ArrayList<DayAvailableTime>? = null
) : Parcelable {
    /**
     * Reads both lists in the order writeToParcel writes them, today first and then tomorrow.
     */
    constructor(parcel: Parcel) : this(
            parcel.readArrayList(DayAvailableTime::class.java.classLoader) as ArrayList<DayAvailableTime>,
            parcel.readArrayList(DayAvailableTime::class.java.classLoader) as ArrayList<DayAvailableTime>) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Replaces null lists with empty ones, changing this object, so the reading constructor's
        // casts get a list and not null.
        today = this.today ?: ArrayList<DayAvailableTime>()
        tomorrow = this.tomorrow ?: ArrayList<DayAvailableTime>()
        parcel.writeList(today as List<Any?>)
        parcel.writeList(tomorrow as List<Any?>)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<AvailableTime> {
        override fun createFromParcel(parcel: Parcel): AvailableTime {
            return AvailableTime(parcel)
        }

        override fun newArray(size: Int): Array<AvailableTime?> {
            return arrayOfNulls(size)
        }
    }


}
