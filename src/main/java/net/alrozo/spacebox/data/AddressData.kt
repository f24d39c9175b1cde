/*
 * Holds a Gson-parsed response of cities, universities and recommendations, with JSON keys mapped
 * through SerializedName.
 */
package net.alrozo.spacebox.data

import com.google.gson.annotations.SerializedName

data class AddressData(
        @SerializedName("city") var cityList: ArrayList<City>,
        @SerializedName("data") var universityList: ArrayList<University>,
        @SerializedName("recommendation") var recommendUnList: ArrayList<University>
)
