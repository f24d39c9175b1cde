package net.alrozo.spacebox.config

import net.alrozo.spacebox.data.Coordinate

/**
 * 运营配置
 */
class CampusConfig {
    companion object ConfigAccessor {
        //地址
        var address: String? = "海淀区颐和园路5号"

        //学校
        var schoolName: String? = "北京大学"

        var coordinate: Coordinate = Coordinate(116.31749, 39.998814)

        //城市
        var city: String? = "北京市"

        //省份
        var province: String? = "北京市"

        //地图缩放
        var zoomLevel: Int? = 1

        //区
        var district: String = ""

        //街道
        var street: String = ""

        //详细位置
        var poiName: String = ""

        //详细地址
        var poiAddress: String = ""

        //距离
        var distance: Float = 0F

        //备注
        var remark: String = ""

        var isEnabled: Boolean = true

        /**
         * Null arguments fall back to "" or 0F, so these fields stay non-null. Address, city,
         * coordinate and the other fields are left unchanged.
         */
        fun updateLocation(street: String?, poiName: String?, distance: Float?, district: String?) {
            this.street = street ?: ""
            this.poiName = poiName ?: ""
            this.distance = distance ?: 0F
            this.district = district ?: ""
        }
    }
}
