package net.alrozo.spacebox.config

/**
 * The time picked for the whole app (home page or date picker). CampusConfig.updateWorldDate
 * stores it, so this reads it back from there.
 */
object WorldDateConfig {
    //开始时间
    val startDate: String get() = CampusConfig.worldStartDate

    //结束时间
    val endDate: String get() = CampusConfig.worldEndDate

    //时长
    val duration: Float get() = CampusConfig.worldDuration

    //显示文案
    val label: String get() = CampusConfig.worldDateLabel
}
