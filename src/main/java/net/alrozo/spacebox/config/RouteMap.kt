/*
 * Maps short link keys to ARouter page paths. The table is filled once, the first time the
 * companion is used.
 */
package net.alrozo.spacebox.config

import android.util.ArrayMap

/**
 * 路由表
 */
class RouteMap {
    companion object {
        val routes: ArrayMap<String, String> = ArrayMap()

        init {
            routes.put("vip", "/activity/vip")
            routes.put("share", "/activity/share")
            routes.put("coupon", "/activity/mine_coupons")
            routes.put("coupon_get", "/activity/coupons_center")
        }
    }
}
