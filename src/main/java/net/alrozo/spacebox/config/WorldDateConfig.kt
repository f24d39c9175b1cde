package net.alrozo.spacebox.config

/**
 * The time picked for the whole app (home page or date picker). CampusConfig.updateLocation stores
 * it, so this reads it back from there under the same names.
 */
object WorldDateConfig {
    //开始时间
    val street: String get() = CampusConfig.street

    //结束时间
    val poiName: String get() = CampusConfig.poiName

    //时长
    val distance: Float get() = CampusConfig.distance

    //显示文案
    val district: String get() = CampusConfig.district
}
