package net.alrozo.spacebox.data

import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * 房间详情
 */
data class RoomInfo(
        var category: Int,// 1 酒店 0 民宿
        var address :String,// 房间位置完整的地址
        var longitude:Double,
        var latitude:Double,
        @SerializedName("detail_map_url")
        var mapImageUrl :String, // 地图图片的url
        @SerializedName("img_urls")
        var imageList :ArrayList<String>, // 多张图片的url
        var title: String, // 标题名称
        @SerializedName("student_price")
        var studentPrice:Float, // float类型
        var price:Float, // float类型
        @SerializedName("room_label")
        var roomLabelMap: LinkedHashMap<String,String>, // 展示的标签
        var tips: String,
        @SerializedName("features")
        var featureList:ArrayList<String>
)
