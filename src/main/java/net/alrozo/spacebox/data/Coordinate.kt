/*
 * Longitude/latitude pair that travels through Android Parcels as two doubles, written and read
 * back in the same order.
 */
package net.alrozo.spacebox.data

import android.os.Parcel
import android.os.Parcelable

data class Coordinate(var longitude: Double, // 经度
                      var latitude: Double // 纬度
) : Parcelable {

    /**
     * Reads longitude first, then latitude, to match writeToParcel; changing either order alone
     * would swap the two values.
     */
    constructor(parcel: Parcel) : this(
            parcel.readDouble(),
            parcel.readDouble()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(longitude)
        parcel.writeDouble(latitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the Parcelable factory through the companion named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<Coordinate> {
        override fun createFromParcel(parcel: Parcel): Coordinate {
            return Coordinate(parcel)
        }

        override fun newArray(size: Int): Array<Coordinate?> {
            return arrayOfNulls(size)
        }
    }

}
