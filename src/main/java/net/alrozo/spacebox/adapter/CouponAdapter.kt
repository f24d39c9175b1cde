/*
 * Renders a list of coupon rows in a RecyclerView and reacts to taps in one of three modes fixed
 * at construction. onCreateViewHolder inflates each row into a CouponViewHolder. onBindViewHolder
 * fills the row's texts and sets the button label, background and clickability from the coupon's
 * owned, valid and residual fields. It also attaches click listeners that dispatch on mode: mode 1
 * claims through receiveCoupon, mode 2 routes to "/index/main", and mode 3 posts an
 * OrderCouponsEvent and finishes the hosting Activity. receiveCoupon sends the user and template
 * ids to addCoupon and reports the outcome with a Toast and, on success, an EventBus event.
 */
package net.alrozo.spacebox.adapter

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.congmingzufang.spacebox.R
import net.alrozo.spacebox.ResourceIds.Id
import net.alrozo.spacebox.data.CouponItem
import net.alrozo.spacebox.event.AppEvent
import net.alrozo.spacebox.event.OrderCouponsEvent
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import net.alrozo.spacebox.api.ApiService
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.enabled
import org.json.JSONObject

class CouponAdapter(private val list: ArrayList<CouponItem>, val context: Context, val mode: Int) :
        RecyclerView.Adapter<CouponViewHolder>() {
    private var inflater: LayoutInflater
    /**
     * items is the same ArrayList object as list, so later changes the caller makes to that list
     * are what getItemCount and onBindViewHolder read.
     */
    private val items: ArrayList<CouponItem>

    init {

        inflater = LayoutInflater.from(context)
        items = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder {
        val view = inflater.inflate(R.layout.item_coupon, parent, false)
        return CouponViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: CouponViewHolder, position: Int) {
        val view = holder.itemView
        val couponItem = items[position]
        // The title joins remark with the optional parts using "·"; for example, remark "A",
        // expired_tip "B" and a null reason give "A·B".
        var coupon_name = couponItem.remark
        if (couponItem.expired_tip != null) {coupon_name = coupon_name + "·" + couponItem.expired_tip }
        if (couponItem.reason != null) {coupon_name = coupon_name + "·" + couponItem.reason }
        val coupontop = view.findViewById(Id.top_title) as TextView
        coupontop.text = coupon_name
        val mountView = view.findViewById(Id.tv_mount) as TextView
        mountView.text = couponItem.display_amount
        val type = view.findViewById(Id.tv_type) as TextView
        type.text = couponItem.display_type

        val duration = view.findViewById(Id.tv_duration) as TextView
        duration.setText("有效期 " + couponItem.order_date)

        // Only an empty string hides the condition line; any other value is shown.
        if (couponItem.condition != "") {
            val condition = view.findViewById(Id.tv_condition) as TextView
            condition.setText(couponItem.condition)
            ViewUtils.show(condition)
        } else {
            ViewUtils.hide(view.findViewById(Id.tv_condition))
        }

        val useNow = view.findViewById(Id.tv_use_now) as TextView
        // The button dispatches on mode; a mode other than 1, 2 or 3 makes the tap do nothing.
        useNow.setOnClickListener {
            if (mode == 1) {
                receiveCoupon(couponItem.template_id ?: 0)
            } else if (mode == 2) {
                ARouter.getInstance().build("/index/main").navigation()
            } else if (mode == 3) {
                // An invalid coupon is ignored here; a valid one needs a non-null id for the !!
                // and a context that is an Activity for the cast before finish.
                if (!couponItem.valid) return@setOnClickListener
                EventBus.getDefault().post(OrderCouponsEvent(couponItem.id!!, couponItem.display))
                (context as Activity).finish()
            }
        }
        val cItem = view.findViewById(Id.couponItem) as RelativeLayout
        // The row listener matches the button's, except that a row tap in mode 2 does nothing.
        cItem.setOnClickListener {
            if (mode == 1) {
                receiveCoupon(couponItem.template_id ?: 0)
            } else if (mode == 2) {
            } else if (mode == 3) {
                if (!couponItem.valid) return@setOnClickListener
                EventBus.getDefault().post(OrderCouponsEvent(couponItem.id!!, couponItem.display))
                (context as Activity).finish()
            }
        }

        // mode 1 领取优惠券 2 跳转首页使用 3 选择优惠券并返回
        if (mode == 1) {
            // The checks run in order owned, then valid, then residual, so an owned coupon reads
            // as claimed even when it is also invalid or used up.
            if (couponItem.owned) {
                useNow.text = "已领取"
                cItem.background = context.resources.getDrawable(R.mipmap.coupon_gray)
                useNow.enabled = false
                cItem.isClickable = false
            } else if (!couponItem.valid) {
                useNow.text = "已失效"
                cItem.background = context.resources.getDrawable(R.mipmap.coupon_gray)
                useNow.enabled = false
                cItem.isClickable = false
            } else if (couponItem.residual != null) {
                // A residual above zero on an unowned, valid coupon offers the claim, and zero
                // marks it as all taken; a null residual falls to the final else and is also
                // claimable.
                if (couponItem.residual > 0 && !couponItem.owned && couponItem.valid) {
                    useNow.text = "立即领取"
                    cItem.background = context.resources.getDrawable(R.mipmap.coupon_red)
                    useNow.enabled = true
                    cItem.isClickable = true
                } else if (couponItem.residual == 0) {
                    useNow.text = "已被领完"
                    cItem.background = context.resources.getDrawable(R.mipmap.coupon_gray)
                    useNow.enabled = false
                    cItem.isClickable = false
                }
            } else {
                useNow.text = "立即领取"
                cItem.background = context.resources.getDrawable(R.mipmap.coupon_red)
                useNow.enabled = true
                cItem.isClickable = true
            }
        } else if (mode == 2 || mode == 3) {
            // In modes 2 and 3 the valid flag alone decides the label, background and
            // clickability.
            if (couponItem.valid) {
                useNow.text = "立即使用"
                cItem.background = context.resources.getDrawable(R.mipmap.coupon_red)
                useNow.enabled = true
                cItem.isClickable = true
            } else {
                useNow.text = "不可用"
                cItem.background = context.resources.getDrawable(R.mipmap.coupon_gray)
                useNow.enabled = false
                cItem.isClickable = false
            }
        }
    }

    /**
     * The body carries user_id from UserSession and t_id; callers pass 0 when the item had no
     * template_id.
     */
    fun receiveCoupon(template_id: Int) {
        val param = JSONObject()
        param.put("user_id", UserSession.userId)
        param.put("t_id", template_id)
        val apiService = ApiClient.getInstance().createService(ApiService::class.java)
        apiService.addCoupon(ApiClient.JsonBodies.createBody(param.toString())).subscribe(object : ApiCallback<JsonObject>() {
            override fun onSuccess(jsonResponse: JsonObject) {
                val jsonObject = JSONObject(jsonResponse.toString())
                // A true status shows a success Toast and posts COUPON_TAKE_SUCSSES for listeners;
                // otherwise the text under "mag" is shown, falling back to a fixed failure
                // message.
                if (jsonObject.getBoolean("status")) {
                    Toast.makeText(context, "领取成功", Toast.LENGTH_LONG).show()
                    EventBus.getDefault().post(AppEvent.COUPON_TAKE_SUCSSES)
                } else {
                    Toast.makeText(context, jsonObject.optString("mag", "领取失败"), Toast.LENGTH_LONG).show()
                }
            }

            // Request errors are only logged, so the user sees no message.
            override fun onError(throwable: Throwable) {
                Log.d("http error", "throwable==" + throwable)
            }
        })
    }
}
