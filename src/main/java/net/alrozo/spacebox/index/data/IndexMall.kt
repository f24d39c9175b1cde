package net.alrozo.spacebox.index.data

import com.b.a.a.c_2

/**
 * checking and status carry no c_2 key, unlike the three lists.
 */
data class IndexMall(
        var checking: Boolean,
        @field:c_2(a = "data")
        var productList: ArrayList<Product>,
        @field:c_2(a = "slides")
        var headerImages: ArrayList<Slide>,
        @field:c_2(a = "service_package")
        var giftBagList: ArrayList<GiftBag>,
        var status: Boolean
)
