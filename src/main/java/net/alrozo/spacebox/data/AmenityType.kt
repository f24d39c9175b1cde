/*
 * Describes one amenity by id and name, with Gson filling iconUrl from icon_url.
 */
package net.alrozo.spacebox.data

import com.google.gson.annotations.SerializedName

data class AmenityType(@SerializedName("icon_url") var iconUrl: String,
                       var id: Int,
                       var name: String)
