/*
 * Lists the signed-in user's coupons, or an empty-state view when there are none. The list is
 * fetched once, from initViews during onCreate, and the result decides whether the list or the
 * empty view is shown. Taps on the coupon-centre link and on the title bar's right-hand text go
 * through the shared onClick. The invitation banner has its own listener, which opens the share
 * screen.
 */
package net.alrozo.spacebox.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.congmingzufang.spacebox.R
import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.ResourceIds
import net.alrozo.spacebox.adapter.CouponAdapter
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.data.CouponItem
import net.alrozo.spacebox.data.CouponsData
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.widget.InvitationFriendView
import net.alrozo.spacebox.widget.TitlebarView
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient

class MineCouponsActivity : BaseActivity(), View.OnClickListener {

    private var adapter: CouponAdapter? = null
    private var couponItems: ArrayList<CouponItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_coupons)
        initViews()
    }

    fun initViews() {
        findViewById<TitlebarView>(ResourceIds.Id.titleBar).setTitleText("我的优惠券")
        findViewById<TextView>(ResourceIds.Id.tv_coupons_center).setOnClickListener(this)
        findViewById<TitlebarView>(ResourceIds.Id.titleBar).setRightText("说明")
        findViewById<TitlebarView>(ResourceIds.Id.titleBar).setRightOnClickFun(this)
        // ShareClickListener is a nested class, not an inner one, so it holds no reference to this
        // activity.
        findViewById<InvitationFriendView>(ResourceIds.Id.invitationView).setViewOnClickListener(ShareClickListener())

        // Runs only here, during onCreate, so coming back to this screen from the coupon centre
        // does not fetch the list again.
        loadCoupons()
    }

    fun loadCoupons() {
        val apiService = ApiClient.getInstance().createService(ApiService::class.java)
        apiService.getCoupons(UserSession.userId).subscribe(object : ApiCallback<CouponsData>() {
            override fun onSuccess(data: CouponsData) {
                couponItems = data.data.item_list

                // Exactly one of the two views is left visible. An empty list hides the list and
                // shows img_empty; any other list gets a fresh adapter, is shown, and img_empty is
                // hidden.
                if (couponItems.size == 0) {
                    ViewUtils.hide(findViewById<RecyclerView>(ResourceIds.Id.coupons_list))
                    ViewUtils.show(findViewById<TextView>(ResourceIds.Id.img_empty))
                } else {
                    // Built with 2 as the third argument, where MatchCouponsActivity passes 3 to
                    // the same adapter.
                    adapter = CouponAdapter(couponItems, context, 2)
                    var layoutManager = LinearLayoutManager(context)
                    findViewById<RecyclerView>(ResourceIds.Id.coupons_list)?.layoutManager = layoutManager
                    findViewById<RecyclerView>(ResourceIds.Id.coupons_list)?.adapter = adapter
                    ViewUtils.hide(findViewById<TextView>(ResourceIds.Id.img_empty))
                    ViewUtils.show(findViewById<RecyclerView>(ResourceIds.Id.coupons_list))
                }
            }

            override fun onError(throwable: Throwable) {
                Log.d("http error", "throwable==$throwable")
            }
        })
    }

    override fun onClick(v: View?) {
        if (v == this.findViewById<TextView>(ResourceIds.Id.tv_coupons_center)) {
            // Opens the coupon centre without the couponSource flag that MatchCouponsActivity
            // sets.
            ARouter.getInstance().build("/activity/coupons_center").navigation()
        } else if (v == this.findViewById<TextView>(ResourceIds.Id.tv_right)) {
            ARouter.getInstance().build("/activity/web").withString("web_url", "https://www.couponapp.example/#/hybridapph5/couponinstruction").navigation()
        }
    }

    private class ShareClickListener: InvitationFriendView.OnInvitationClickListener {
        override fun onClick(v: View) {
            ARouter.getInstance().build("/activity/share").navigation()
        }
    }
}
