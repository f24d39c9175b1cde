/*
 * A MallBase product carrying guide text lines, slide image strings and introduce entries, which
 * Gson fills from the named JSON fields.
 */
package net.alrozo.spacebox.index.data

import com.google.gson.annotations.SerializedName

data class GiftBag(
        @SerializedName("introdution")
        var guideList: ArrayList<String>,
        @SerializedName("img_slide")
        var imageSlideList: ArrayList<String>,
        @SerializedName("detail")
        var introduceList: ArrayList<Introduce>
) : MallBase()
