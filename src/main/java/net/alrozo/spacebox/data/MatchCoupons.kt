/*
 * Carries a user, reservation type, room, fee, duration and start and end times as a Parcelable.
 * CREATOR rebuilds an instance through the Parcel constructor, which reads the fields back in the
 * order writeToParcel writes them.
 */
package net.alrozo.spacebox.data

import android.os.Parcel
import android.os.Parcelable

data class MatchCoupons(val user_id: String, val reservation_type:Int, val room_id: Int, val room_fee: Float, val duration: Float, val start_at:String, val end_at: String): Parcelable{

    /**
     * Reads values in the same order writeToParcel writes them. A change to one side must be made
     * in the other as well, or every later field gets the wrong value.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(user_id)
        parcel.writeInt(reservation_type)
        parcel.writeInt(room_id)
        parcel.writeFloat(room_fee)
        parcel.writeFloat(duration)
        parcel.writeString(start_at)
        parcel.writeString(end_at)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this to rebuild instances. newArray returns an array filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<MatchCoupons> {
        override fun createFromParcel(parcel: Parcel): MatchCoupons {
            return MatchCoupons(parcel)
        }

        override fun newArray(size: Int): Array<MatchCoupons?> {
            return arrayOfNulls(size)
        }
    }

}
