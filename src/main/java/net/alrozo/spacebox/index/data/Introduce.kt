package net.alrozo.spacebox.index.data

import com.b.a.a.c_2

/**
 * Both fields are non-null Strings, keyed by c_2 as "img" and "text".
 */
data class Introduce(
        @field:c_2(a = "img")
        var imageUrl: String,
        @field:c_2(a = "text")
        var content: String
)
