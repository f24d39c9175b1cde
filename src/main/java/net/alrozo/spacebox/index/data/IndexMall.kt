package net.alrozo.spacebox.index.data

import com.google.gson.annotations.SerializedName

/**
 * checking and status carry no SerializedName key, unlike the three lists.
 */
data class IndexMall(
        var checking: Boolean,
        @SerializedName("data")
        var productList: ArrayList<Product>,
        @SerializedName("slides")
        var headerImages: ArrayList<Slide>,
        @SerializedName("service_package")
        var giftBagList: ArrayList<GiftBag>,
        var status: Boolean
)
