package net.alrozo.spacebox.data

import com.b.a.a.c_2
import java.util.ArrayList

/**
 * Every property is a var, so any holder of this object can replace the room list or the counts in
 * place.
 */
data class SearchResult (
        @field:c_2(a = "data")
         var roomList: ArrayList<Room>,
        var count: Int,
        var next: Int,
        @field:c_2(a = "no_results_suggest")
        // for the search null result's recommend values
        var recommendValue: RecommendResult
)
