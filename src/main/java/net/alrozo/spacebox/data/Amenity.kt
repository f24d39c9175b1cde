/*
 * Splits Gson-parsed amenities into free ones and those under not_free.
 */
package net.alrozo.spacebox.data

import com.google.gson.annotations.SerializedName

data class Amenity(
        var free: ArrayList<AmenityType>,
        @SerializedName("not_free") var noFree: ArrayList<AmenityType>
)
