/*
 * Holds process-wide campus and world-date settings as mutable companion fields. The location
 * values have built-in defaults. Nothing here is persisted, so every value returns to its default
 * when the process restarts.
 */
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

        //默认预订类型
        var defaultReservationType: Int? = 1

        //显示文案
        var worldDateLabel: String = ""

        //开始时间
        var worldStartDate: String = ""

        //结束时间
        var worldEndDate: String = ""

        //所选城市
        var choiceCity: String = ""

        //时长
        var worldDuration: Float = 0F

        //所选省份
        var choiceProvince: String = ""

        var isEnabled: Boolean = true

        /**
         * Replaces all four world-date fields together, so a null argument clears that field to an
         * empty string or 0F rather than keeping the old value.
         */
        fun updateWorldDate(startDate: String?, endDate: String?, duration: Float?, label: String?) {
            this.worldStartDate = startDate ?: ""
            this.worldEndDate = endDate ?: ""
            this.worldDuration = duration ?: 0F
            this.worldDateLabel = label ?: ""
        }
    }
}
