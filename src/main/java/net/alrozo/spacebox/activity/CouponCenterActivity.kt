/*
 * Lists the current user's coupons and links to the user's own coupons, a help page and a share
 * screen. initViews sets up the title bar and click handlers and fetches the coupons; the response
 * either fills a fresh adapter or shows the empty image. From onCreate until onDestroy the
 * activity is an EventBus subscriber, and a coupon-taken event reloads the list. The couponSource
 * extra changes what the my-coupons button does.
 */
package net.alrozo.spacebox.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.congmingzufang.spacebox.R
import kotlinx.android.synthetic.main.activity_coupon_center.*
import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.adapter.CouponAdapter
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.data.CouponItem
import net.alrozo.spacebox.data.CouponsData
import net.alrozo.spacebox.event.AppEvent
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.widget.InvitationFriendView
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CouponCenterActivity : BaseActivity(), View.OnClickListener {

    /**
     * True when the caller passes couponSource. The my-coupons button then closes this screen
     * instead of opening the my-coupons route.
     */
    private var couponSource = false//判断优惠券来源
    private var adapter : CouponAdapter? = null
    /**
     * Replaced by each response's item_list rather than appended to.
     */
    private var couponList :ArrayList<CouponItem> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       setContentView(R.layout.activity_coupon_center)
        couponSource = intent.getBooleanExtra("couponSource",false)
        initViews()
        // Registered after initViews, so the first load is already requested; it is unregistered
        // in onDestroy.
        EventBus.getDefault().register(this)
    }
    fun initViews() {
        titleBar.setTitleText("优惠券中心")
        tv_mine_coupons.setOnClickListener(this)
        titleBar.setRightText("说明")
        titleBar.setRightOnClickFun(this)
        invitationView.setViewOnClickListener(ShareClickListener())
        loadCoupons()
    }

    fun loadCoupons() {
        val apiService = ApiClient.getInstance().createService(ApiService::class.java)
        // Needs a logged-in user.
        apiService.getCoupons(UserSession.userId).subscribe(object : ApiCallback<CouponsData>() {
            override fun onSuccess(result: CouponsData) {
                // Each load builds a new CouponAdapter and layout manager, so a reload after a
                // coupon is taken fully replaces the shown list.
                couponList = result.data.item_list
                // Afterwards exactly one of the list and the empty image is visible.
                if (couponList.size==0){
                    //暂无优惠券
                    ViewUtils.hide(coupons_list)
                    ViewUtils.show(img_empty)
                }else{
                    adapter = CouponAdapter(couponList,context, 1)
                    val layoutManager = LinearLayoutManager(context)
                    coupons_list.setLayoutManager(layoutManager)
                    coupons_list.setAdapter(adapter)

                    //有优惠券
                    ViewUtils.hide(img_empty)
                    ViewUtils.show(coupons_list)
                }

            }

            override fun onError(throwable: Throwable) {
                // Failure is only logged; the views keep whatever they showed before.
                Log.d("http error", "throwable==" + throwable)
            }

        })
    }

    /**
     * Declared nested rather than inner, so it keeps no reference to the activity and only opens
     * the share route.
     */
    class ShareClickListener: InvitationFriendView.OnInvitationClickListener {
        override fun onClick(v: View) {

            ARouter.getInstance().build("/activity/share").navigation()
        }
    }

    /**
     * Handles clicks from the my-coupons text and the title bar's right text, told apart by
     * comparing the view; any other view is ignored.
     */
    override fun onClick(v: View?) {
        if (v == tv_mine_coupons) {
            if (couponSource){
                this.finish()
            }else{
                //去我的优惠券

                ARouter.getInstance().build("/activity/mine_coupons")
                    .navigation()
            }

        } else if (v == tv_right) {
            //说明文档
            ARouter.getInstance().build("/activity/web")
                .withString("web_url", "https://www.rental-app.example/#/hybridapph5/couponinstruction")
                .navigation()
        }
    }
    
    /**
     * Runs on the main thread, so loadCoupons can update views directly. Events other than
     * COUPON_TAKE_SUCSSES do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: AppEvent) {
        when (event) {
            
            AppEvent.COUPON_TAKE_SUCSSES -> {
               //领取优惠券成功
                loadCoupons()
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
