/*
 * App start-up. It loads the stored user session first, then sets up ARouter with the paths in
 * routes, then starts LocationService. Application.onCreate runs before any activity is created,
 * so routing is complete before a screen navigates by path.
 */
package net.alrozo.spacebox

import android.app.Application
import android.content.Intent
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
import net.alrozo.spacebox.activity.*
import net.alrozo.spacebox.index.IndexActivity
import net.alrozo.spacebox.service.LocationService
import net.alrozo.spacebox.user.UserSession

/**
 * Starts what the screens rely on: the stored session, the route table and the location fix.
 */
class SpaceBoxApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Loaded first, so the session is ready before the routing setup and the service that
        // follow.
        UserSession.loadPreferences(this)
        // addRouteGroup below goes through ARouter.getInstance, which needs init to have run.
        ARouter.init(this)
        // No annotation processor runs here, so the routes are added in code, one group per first
        // path segment, with ARouter's own group that holds its interceptor service.
        routes.keys.groupBy { it.split("/")[1] }.forEach { (group, paths) ->
            ARouter.getInstance().addRouteGroup(IRouteGroup { atlas ->
                paths.forEach { atlas[it] = RouteMeta.build(RouteType.ACTIVITY, routes[it], it, group, -1, Int.MIN_VALUE) }
            })
        }
        // ARouter's own group is added by hand as well, since nothing else loads it here.
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$arouter`())
        // init looked the interceptor service up before its route existed; look it up again.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit")
                .apply { isAccessible = true }.invoke(null)
        startService(Intent(this, LocationService::class.java))
    }

    companion object {
        /**
         * Each key needs a leading "/" and a first segment, because onCreate groups by
         * split("/")[1]. For example, "/index/main" splits into "", "index" and "main" and lands
         * in group "index", while a key with no slash would make that index throw. mapOf keeps
         * this order, and groupBy keeps it within each group.
         */
        val routes: Map<String, Class<*>> = mapOf(
                "/index/main" to IndexActivity::class.java,
                "/page/guide" to ActivityGuide::class.java,
                "/activity/login" to LoginActivity::class.java,
                "/activity/investcode" to InvestcodeActivity::class.java,
                "/activity/web" to WebViewActivity::class.java,
                "/activity/about" to AboutActivity::class.java,
                "/activity/user_info" to UserInfoActivity::class.java,
                "/auth/realName" to RealNameAuthActivity::class.java,
                "/auth/student" to StudentAuthActivity::class.java,
                "/activity/coupons_center" to CouponCenterActivity::class.java,
                "/activity/mine_coupons" to MineCouponsActivity::class.java,
                "/activity/match_coupons" to MatchCouponsActivity::class.java,
                "/activity/message" to MessageActivity::class.java,
                "/activity/vip" to VIPActivity::class.java,
                "/activity/mine_favor" to MineFavoritesActivity::class.java,
                "/activity/deposit" to DepositActivity::class.java,
                "/activity/share" to ShareActivity::class.java,
                "/activity/orderDetail" to OrderDetailActivity::class.java,
                "/activity/cancel_order" to CancleOrderActivity::class.java,
                "/activity/repay" to RepayActivity::class.java,
                "/activity/comment" to CommentActivity::class.java,
                "/activity/zoom" to ZoomImageActivity::class.java,
                "/activity/pickDate" to PickDateActivity::class.java,
                "/room/detail" to RoomDetailActivity::class.java,
                "/order/place" to PlaceOrderActivity::class.java,
                "/comment/all" to CommentAllActivity::class.java,
                "/search/result" to SearchResultActivity::class.java,
                "/search/filter" to SearchFilterActivity::class.java,
                "/search/map" to MapActivity::class.java,
                "/address/change" to ChangeAddressActivity::class.java,
                "/gift/detail" to GiftDetailActivity::class.java)
    }
}
