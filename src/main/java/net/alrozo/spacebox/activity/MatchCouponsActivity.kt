/*
 * Shows the coupons that can be applied to one pending reservation. The reservation details arrive
 * as a parcelable extra in onCreate. Every onResume sends them, with the signed-in user's id, to
 * the coupon query, so the list is fetched again whenever the screen comes back to the front. A
 * successful, non-empty answer replaces the list's adapter. The header link opens the coupon
 * centre, and the title bar's right-hand text opens a web page with the coupon rules.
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
import net.alrozo.spacebox.data.CouponItem
import net.alrozo.spacebox.data.CouponsData
import net.alrozo.spacebox.data.MatchCoupons
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.widget.TitlebarView
import org.json.JSONObject

class MatchCouponsActivity : BaseActivity(), View.OnClickListener {

    private var adapter: CouponAdapter? = null
    /**
     * Set in onCreate from the "match_coupons_param" extra. loadCoupons reads it and runs only
     * from onResume, which comes after onCreate, so it is always set by then.
     */
    lateinit var param: MatchCoupons
    private var couponItems: ArrayList<CouponItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_coupons)
        param = intent.getParcelableExtra("match_coupons_param")
        initViews()

    }

    fun initViews() {
        findViewById<TitlebarView>(ResourceIds.Id.titleBar).setTitleText("我的优惠券")
        findViewById<TextView>(ResourceIds.Id.tv_coupons_center).setOnClickListener(this)
        findViewById<TitlebarView>(ResourceIds.Id.titleBar).setRightText("说明")
        // The title bar's right-hand tap goes to onClick below, which tells it apart by comparing
        // the view against the one with id tv_right.
        findViewById<TitlebarView>(ResourceIds.Id.titleBar).setRightOnClickFun(this)
    }

    override fun onResume() {
        super.onResume()
        loadCoupons()
    }

    fun loadCoupons() {
        // Each reservation field is copied into the JSON request body under its own key, together
        // with the user id from UserSession.
        var params = JSONObject()
        params.put("room_id",param.room_id)
        params.put("reservation_type",param.reservation_type)
        params.put("user_id",UserSession.userId)
        params.put("start_at",param.start_at)
        params.put("end_at",param.end_at)
        params.put("duration",param.duration)
        params.put("room_fee",param.room_fee)
        val apiService = ApiClient.getInstance().createService(ApiService::class.java)
        apiService.queryCoupons(ApiClient.JsonBodies.createBody(params.toString())).subscribe(object : ApiCallback<CouponsData>() {

            override fun onSuccess(data: CouponsData) {
                // Only a true status with a non-null, non-empty item list touches the views. A
                // false status, a null or empty list, or an error leaves whatever list was shown
                // before in place.
                if (data.status) {
                    if (data.data?.item_list != null && data.data.item_list.isNotEmpty()) {
                        couponItems = data.data.item_list
                        // A new adapter and layout manager are built on each successful load
                        // instead of updating the old adapter in place.
                        adapter = CouponAdapter(couponItems, context, 3)
                        var layoutManager = LinearLayoutManager(context)
                        findViewById<RecyclerView>(ResourceIds.Id.coupons_list)?.layoutManager = layoutManager
                        findViewById<RecyclerView>(ResourceIds.Id.coupons_list)?.adapter = adapter
                    }
                }
            }

            override fun onError(throwable: Throwable) {
                Log.d("http error", "throwable==$throwable")
            }
        })
    }

    override fun onClick(v: View?) {
        if (v == this.findViewById<TextView>(ResourceIds.Id.tv_coupons_center)) {
            // Opens the coupon centre with couponSource set to true, while MineCouponsActivity
            // opens the same route without that flag.
            ARouter.getInstance().build("/activity/coupons_center").withBoolean("couponSource", true).navigation()
        } else if (v == this.findViewById<TextView>(ResourceIds.Id.tv_right)) {
            ARouter.getInstance().build("/activity/web").withString("web_url", "https://www.couponapp.example/#/hybridapph5/couponinstruction").navigation()
        }
    }
}
