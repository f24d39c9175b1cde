package net.alrozo.spacebox.index.data

import com.b.a.a.c_2

/**
 * The c_2 keys differ from the property names: "pic_url" and "url".
 */
data class Slide(
        @field:c_2(a = "pic_url")
        var picUrl: String,
        @field:c_2(a = "url")
        var pathUrl: String
)
