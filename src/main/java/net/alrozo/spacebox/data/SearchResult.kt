/*
 * Holds one page of room search results; Gson maps the JSON keys data and no_results_suggest onto
 * the renamed properties.
 */
package net.alrozo.spacebox.data

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class SearchResult (
        @SerializedName("data")
         var roomList: ArrayList<Room>,
        var count: Int,
        var next: Int,
        @SerializedName("no_results_suggest")
        // for the search null result's recommend values
        var recommendValue: RecommendResult
)
