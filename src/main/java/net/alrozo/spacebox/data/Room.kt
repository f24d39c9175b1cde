/*
 * Holds one room listing as a data class that Gson fills from JSON. Properties with
 * @SerializedName read the snake_case key named in the annotation; the rest read a key spelled
 * exactly like the property, which is why apartment_id keeps its underscore.
 */
package net.alrozo.spacebox.data

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Data class equality covers every constructor property, so two rooms with the same roomId but
 * different favored values are not equal.
 */
data class Room(
        var category: Int,  // 房型
        var available: String,  // 可供
        var apartment_id: Int,  // 公寓id
        var coordinate: Coordinate,  // 经纬度信息
        var distance: Float, // 距离
        @SerializedName("img_url")
        var imgUrl: String,  // 图片地址
        var price: Float,  // 价格
        @SerializedName("room_id")
        var roomId: Int,  // 房间ID

        var space: Float,  // 面积
        @SerializedName("stu_price")
        var priceStudent: Float,  // 学生价
        var title: String,
        var features: ArrayList<String>,  // 设置，特征，配置
        var state: Int,  // 状态
        var spot: String,  // 房间优势
        @SerializedName("reservation_type")
        var reservationType: Int,  // 预订类型
        var star: Float,  // 评价
        var favored: Boolean,  // 是否收藏
        @SerializedName("sales_promotion")
        var salePromotion: Boolean,  // 房间特价
        @SerializedName("apartment_address")
        var address: String  // 公寓地址
)
