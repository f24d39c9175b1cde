/*
 * Binds OrderItem data into item_order rows of a SuperAdapter list and attaches the actions each
 * order offers. onBind fills the text, image and feature tags, then calls addBottomButtons, which
 * switches on item.state to put buttons or a status label into ll_bottom. The buttons lead to
 * cancelOrder, payOrder, showDelayDialog or showAdvanceDialog. These send JSON bodies through
 * ApiClient's ApiService and, when the response status is true, pass the payment data to the "wx"
 * handler from PayHandlerFactory. The payment paths cast context to Activity, so the adapter must
 * be built with an Activity.
 */
package net.alrozo.spacebox.index.adapter

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.support.v4.content.ContextCompat
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.congmingzufang.spacebox.R

import java.text.SimpleDateFormat

import com.congmingzufang.spacebox.R.id.feature
import com.congmingzufang.spacebox.R.id.item_image
import com.congmingzufang.spacebox.R.id.item_price
import com.congmingzufang.spacebox.R.id.item_title
import com.congmingzufang.spacebox.R.id.ll_bottom
import com.congmingzufang.spacebox.R.id.ll_up
import com.congmingzufang.spacebox.R.id.score
import com.congmingzufang.spacebox.R.id.tv_vip_free
import com.congmingzufang.spacebox.R.id.using_detail
import com.congmingzufang.spacebox.R.id.using_time
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.data.OrderItem
import net.alrozo.spacebox.data.PayDepositData
import net.alrozo.spacebox.data.RoomPayData
import net.alrozo.spacebox.event.AppEvent
import net.alrozo.spacebox.helper.hide
import net.alrozo.spacebox.helper.show
import net.alrozo.spacebox.pay.PayHandlerFactory
import net.alrozo.spacebox.pay.PayResultEvent
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.image.ImageLoader2
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import net.alrozo.spacebox.wecashlibrary.util.SystemInfo
import net.alrozo.spacebox.wecashlibrary.widget.BaseDialog

import org.byteam.superadapter.SuperAdapter
import org.byteam.superadapter.SuperViewHolder
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.enabled
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.json.JSONObject

/**
 * Each bind rebuilds the row fully because view holders are reused. Both containers are cleared
 * and the tip view is hidden before anything is added, so nothing from the previously bound item
 * stays on screen.
 */
class OrderAdapter(context: Context) : SuperAdapter<OrderItem>(context, null, R.layout.item_order) {

    /**
     * Holds the reservation_no of the latest extension whose payment was started from
     * showDelayDialog or showAdvanceDialog. It stays empty until one of those succeeds, and
     * payOrder never sets it.
     */
    var extensionReservationNo: String = ""

    /**
     * Fills one row from item in a fixed order: title, cover, price, star, duration and the click
     * target first. Then the parsed time range, then the rebuilt feature tags, then the bottom
     * actions, and last the state-4 tip.
     */
    override fun onBind(holder: SuperViewHolder, viewType: Int, position: Int, item: OrderItem) {
        holder.itemView.findViewById<TextView>(item_title).text = item.title
        // The cover is loaded through ImageLoader2 with a RoundedCorners(10) bitmap transform, so
        // the 10 is a corner radius in pixels.
        ImageLoader2.with(context).load(item.cover).apply(RequestOptions.bitmapTransform(RoundedCorners(10))).into(holder.itemView.findViewById<ImageView>(item_image))
        // total_amount is appended as is after the currency sign, with no number formatting.
        holder.itemView.findViewById<TextView>(item_price).text = "￥" + item.total_amount
        holder.itemView.findViewById<TextView>(score).text = item.star.toString()
        holder.itemView.findViewById<TextView>(using_time).text = "共" + item.duration
        // A tap on the upper area opens the order detail only for states other than 0, so rows in
        // the state offering cancel and pay do not navigate. The position passed as roomIndex is
        // the adapter position captured at bind time.
        holder.itemView.findViewById<LinearLayout>(ll_up).setOnClickListener {
            if (item.state != 0) {
                ARouter.getInstance().build("/activity/orderDetail")
                        .withString("reservation_no", item.reservation_no)
                        .withSerializable("reservation_detail", item)
                        .withInt("roomIndex", position)
                        .navigation()
            }
        }


        // sdf1 parses the server timestamps and sdf formats them for display. Both start_at and
        // end_at must match yyyy-MM-dd HH:mm:ss, or SimpleDateFormat.parse throws ParseException
        // out of onBind.
        val sdf = SimpleDateFormat("MM/dd HH:mm")
        val sdf1 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val startDate = sdf1.parse(item.start_at)
        val endDate = sdf1.parse(item.end_at)

        // The text shows start and end as MM/dd HH:mm joined by a hyphen, without the year.
        holder.itemView.findViewById<TextView>(using_detail).text = sdf.format(startDate) + "-" + sdf.format(endDate)

        // Without this clear, a recycled row would keep the previous item's tags and add the new
        // ones after them.
        holder.itemView.findViewById<LinearLayout>(feature).removeAllViews()

        item.features.forEach {
            val textview = TextView(context)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            textview.singleLine = true
            textview.text = it
            textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            textview.setBackgroundResource(R.drawable.item_feature_border)
            textview.includeFontPadding = false
            textview.setPadding(4, 2, 4, 2)
            textview.textColor = ContextCompat.getColor(context, R.color.TextHint)
            params.setMargins(0, 0, 10, 0)
            textview.layoutParams = params

            holder.itemView.findViewById<LinearLayout>(feature).addView(textview)
        }
        addBottomButtons(item.state, holder.itemView, item)

        // Hidden first so a recycled row that last showed a state-4 tip does not keep it for an
        // item in another state.
        holder.itemView.findViewById<TextView>(tv_vip_free).hide()
        // The tip is shown only in state 4. A non-empty extension_tip wins. Otherwise the fixed
        // message appears only when extend exists, delayed_duration is 0f and reservation_type is
        // 0. For example, reservation_type 1 with delayed_duration 0f leaves the tip hidden, and
        // so does a null extend.
        if (item.state == 4){
            if (item.extension_tip.isNotEmpty()){
                holder.itemView.findViewById<TextView>(tv_vip_free).show()
                holder.itemView.findViewById<TextView>(tv_vip_free).text = item.extension_tip
            }else {
                val extend = item.extend
                if (extend != null && extend.delayed_duration == 0f && item.reservation_type == 0 ){
                    holder.itemView.findViewById<TextView>(tv_vip_free).show()
                    holder.itemView.findViewById<TextView>(tv_vip_free).text = "当前订单无法延时"
                }
            }

        }

    }

    /**
     * The order state picks what goes into ll_bottom. A state outside 0..10 leaves ll_bottom empty.
     */
    private fun addBottomButtons(state: Int, view: View, orderItem: OrderItem) {
        // One params object is shared by every button in states 0 and 1. The 40 is raw pixels,
        // while the label states use SystemInfo.dipToPx. States 4 and 5 never apply it.
        var params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(40, 0, 0, 0)
        // Cleared on every bind for the same reuse reason as the feature container.
        view.findViewById<LinearLayout>(ll_bottom).removeAllViews()
        when (state) {
            0 -> {      //待支付
                // Inflating with a null parent drops the layout root's own LayoutParams. That is
                // why margins are set explicitly on the button.
                val cancelButton = context.layoutInflater.inflate(R.layout.item_order_button, null)
                val button = cancelButton.findViewById<TextView>(R.id.bottom_button)
                button.setBackgroundResource(R.drawable.gray_border)
                button.text = "取消订单"
                button.setTextColor(ContextCompat.getColor(context, R.color.TextHint))
                button.setOnClickListener {
                    // Only the right button of the confirmation dialog calls cancelOrder. The left
                    // button just dismisses it.
                    BaseDialog.Builder(context).setTitle("提示").setMessage("确认取消订单").setRightButton("确定", DialogInterface.OnClickListener { _, _ ->
                        cancelOrder(orderItem)
                    }).setLeftButton("取消", DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                    }).create()
                }
                button.layoutParams = params
                view.findViewById<LinearLayout>(ll_bottom).addView(cancelButton)


                //去支付
                val payButton = context.layoutInflater.inflate(R.layout.item_order_button, null).findViewById<TextView>(R.id.bottom_button)
                // The pay action uses TextRed, while the cancel action beside it uses TextHint and
                // a gray border. Tapping pay calls payOrder with no confirmation dialog.
                payButton.text = "去支付"
                payButton.setTextColor(ContextCompat.getColor(context, R.color.TextRed))
                payButton.setOnClickListener {
                    payOrder(orderItem)
                }
                payButton.layoutParams = params
                view.findViewById<LinearLayout>(ll_bottom).addView(payButton)

            }
            1 -> {      //待入住
                // The advance check-in button is left out entirely when reservation_type is 2. The
                // delay button below is added in state 1 regardless of type.
                if (orderItem.reservation_type != 2) {
                    val advanceView = context.layoutInflater.inflate(R.layout.item_order_button, null)
                    val advanceButton = advanceView.findViewById<TextView>(R.id.bottom_button)

                    val extend = orderItem.extend
                    // The button is disabled when extend is present and advanced_duration is 0f. A
                    // null extend leaves it enabled. A disabled view ignores clicks even though a
                    // listener is attached below, so showAdvanceDialog can only open while the
                    // button is enabled.
                    if (extend != null && extend.advanced_duration == 0f) {
                        advanceButton.enabled = false
                        advanceButton.textColor = ContextCompat.getColor(context, R.color.TextHint)
                        advanceButton.text = "提前入住"
                    } else {
                        advanceButton.enabled = true
                        advanceButton.textColor = ContextCompat.getColor(context, R.color.TextRed)
                        advanceButton.text = "提前入住"
                    }

                    advanceButton.layoutParams = params

                    advanceButton.setOnClickListener {
                        showAdvanceDialog(orderItem)
                    }
                    view.findViewById<LinearLayout>(ll_bottom).addView(advanceView)
                }

                val delayView = context.layoutInflater.inflate(R.layout.item_order_button, null)
                val delayButton = delayView.findViewById<TextView>(R.id.bottom_button)

                val extend = orderItem.extend
                // Same rule as the advance button, applied to delayed_duration. When disabled,
                // showDelayDialog cannot be reached from this button.
                if (extend != null && extend.delayed_duration == 0f) {
                    delayButton.enabled = false
                    delayButton.textColor = ContextCompat.getColor(context, R.color.TextHint)
                    delayButton.text = "延迟退房"
                } else {
                    delayButton.enabled = true
                    delayButton.textColor = ContextCompat.getColor(context, R.color.TextRed)
                    delayButton.text = "延迟退房"
                }
                delayButton.setOnClickListener {
                    showDelayDialog(orderItem)
                }

                delayButton.layoutParams = params
                view.findViewById<LinearLayout>(ll_bottom).addView(delayView)

            }
            // This state and states 3, 6, 7, 8, 9 and 10 each add a single red label with no click
            // handling. The branch declares its own params, which shadows the shared button
            // params.
            2 -> {      //支付过期
                val overTimeText = TextView(context)
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Label states use a 10dp right margin, converted by SystemInfo.
                params.setMargins(0, 0, SystemInfo.dipToPx(context, 10), 0)
                overTimeText.text = "支付过期"
                overTimeText.textColor = ContextCompat.getColor(context, R.color.TextRed)
                overTimeText.layoutParams = params
                view.findViewById<LinearLayout>(ll_bottom).addView(overTimeText)
            }
            3 -> {      //支付失败
                val payFailText = TextView(context)
                val paramsPayFail = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                paramsPayFail.setMargins(0, 0, SystemInfo.dipToPx(context, 10), 0)
                payFailText.text = "支付失败"
                payFailText.textColor = ContextCompat.getColor(context, R.color.TextRed)
                payFailText.layoutParams = paramsPayFail
                view.findViewById<LinearLayout>(ll_bottom).addView(payFailText)
            }
            // In state 4 only the delay button is offered, with the same disable rule on
            // delayed_duration as in state 1. The label is set once after the enabled check,
            // because it is the same text in both cases.
            4 -> {      //入住中
                val delayView = context.layoutInflater.inflate(R.layout.item_order_button, null)
                val delayButton = delayView.findViewById<TextView>(R.id.bottom_button)

                val extend = orderItem.extend
                if (extend != null && extend.delayed_duration == 0f) {
                    delayButton.enabled = false
                    delayButton.setTextColor(ContextCompat.getColor(context, R.color.TextHint))
                } else {
                    delayButton.enabled = true
                    delayButton.setTextColor(ContextCompat.getColor(context, R.color.TextRed))
                }

                delayButton.text = "延迟退房"
                delayButton.setOnClickListener {
                    showDelayDialog(orderItem)
                }
                view.findViewById<LinearLayout>(ll_bottom).addView(delayView)
            }
            5 -> {      //待评价
                // The single button opens the comment screen and passes the whole item under
                // reservation_detail.
                val evaluateView = context.layoutInflater.inflate(R.layout.item_order_button, null)
                val evaluateButton = evaluateView.findViewById<TextView>(R.id.bottom_button)
                evaluateButton.text = "去评价"
                evaluateButton.textColor = ContextCompat.getColor(context, R.color.TextRed)
                evaluateButton.setOnClickListener {
                    ARouter.getInstance().build("/activity/comment")
                            .withSerializable("reservation_detail", orderItem)
                            .navigation()
                }
                view.findViewById<LinearLayout>(ll_bottom).addView(evaluateView)
            }
            6 -> {      //已完成
                val completeText = TextView(context)
                val paramscomplete = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                paramscomplete.setMargins(0, 0, SystemInfo.dipToPx(context, 10), 0)
                completeText.text = "已完成"
                completeText.textColor = ContextCompat.getColor(context, R.color.TextRed)
                completeText.layoutParams = paramscomplete
                view.findViewById<LinearLayout>(ll_bottom).addView(completeText)
            }
            7 -> {      //显示退款状态
                val completeText = TextView(context)
                val paramscomplete = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                paramscomplete.setMargins(0, 0, SystemInfo.dipToPx(context, 10), 0)
                // States 7 and 10 build identical labels from refund.state, showing the server's
                // text directly.
                completeText.text = orderItem.refund.state
                completeText.textColor = ContextCompat.getColor(context, R.color.TextRed)
                completeText.layoutParams = paramscomplete
                view.findViewById<LinearLayout>(ll_bottom).addView(completeText)
            }
            8 -> {      //评价时间过期
                val overTimeText = TextView(context)
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.setMargins(0, 0, SystemInfo.dipToPx(context, 10), 0)
                overTimeText.text = "评价时间过期"
                overTimeText.textColor = ContextCompat.getColor(context, R.color.TextRed)
                overTimeText.layoutParams = params
                view.findViewById<LinearLayout>(ll_bottom).addView(overTimeText)
            }
            9 -> {      //支付前取消
                val cancelText = TextView(context)
                val paramscancel = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                paramscancel.setMargins(0, 0, SystemInfo.dipToPx(context, 10), 0)
                cancelText.text = "支付前取消"
                cancelText.textColor = ContextCompat.getColor(context, R.color.TextRed)
                cancelText.layoutParams = paramscancel
                view.findViewById<LinearLayout>(ll_bottom).addView(cancelText)
            }
            10 -> {      //显示退款状态
                val completeText = TextView(context)
                val paramscomplete = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                paramscomplete.setMargins(0, 0, SystemInfo.dipToPx(context, 10), 0)
                completeText.text = orderItem.refund.state
                completeText.textColor = ContextCompat.getColor(context, R.color.TextRed)
                completeText.layoutParams = paramscomplete
                view.findViewById<LinearLayout>(ll_bottom).addView(completeText)
            }

        }
    }

    //延迟退房
    fun showDelayDialog(orderItem: OrderItem) {
        // Fills dlg_delay_advance from extend, then builds a BaseDialog whose right button
        // requests the delay. Float values print with a decimal point, so a delayed_duration of 2f
        // reads as 2.0 in the content text.
        val view = context.layoutInflater.inflate(R.layout.dlg_delay_advance, null)
        view.findViewById<TextView>(R.id.tv_title).text = "延迟退房"
        view.findViewById<TextView>(R.id.tv_content).text = "提交延迟退房，可以将退房时间延后" + orderItem.extend?.delayed_duration + "小时"
        view.findViewById<TextView>(R.id.tv_price).text = (orderItem.extend?.delayed_amount).toString()
        BaseDialog.Builder(context)
                .setCustomView(view)
                .setLeftTextColor(context.getResources().getColor(R.color.TextHint))
                .setLeftButton("取消", DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                })
                .setRightTextColor(context.getResources().getColor(R.color.TextRed))
                .setRightButton("确认支付", DialogInterface.OnClickListener { _, _ ->
                    val params = JSONObject()
                    // The delay request sends extension_type 2, advanced_duration 0, and the
                    // duration and amount from extend. Because org.json's put with a null value
                    // removes the key, a null extend sends a body without delayed_duration and
                    // amount.
                    params.put("reservation_no", orderItem.reservation_no)
                    params.put("extension_type", 2)
                    params.put("advanced_duration", 0)
                    params.put("delayed_duration", orderItem.extend?.delayed_duration)
                    params.put("amount", orderItem.extend?.delayed_amount)
                    params.put("platform", "WECHAT_APP")
                    // A new ApiService is created on each confirm, and the call result is
                    // delivered through ApiCallback.
                    val service = ApiClient.getInstance().createService(ApiService::class.java)
                    service.extendReservation(ApiClient.JsonBodies.createBody(params.toString()))
                            .subscribe(object : ApiCallback<PayDepositData>() {
                                override fun onSuccess(result: PayDepositData) {
                                    if (result.status) {
                                        // The pay call needs context to be an Activity and
                                        // PayHandlerFactory to return a handler for "wx";
                                        // otherwise the cast or !! throws. extensionReservationNo
                                        // is set only after pay returns without throwing.
                                        PayHandlerFactory.create(context as Activity, "wx")!!.pay(result.data, PayResultEvent(7, orderItem.reservation_no))
                                        extensionReservationNo = orderItem.reservation_no
                                    } else {
                                        // A false status shows the server's msg as a long toast
                                        // and starts no payment.
                                        Toast.makeText(context, result.msg, Toast.LENGTH_LONG).show()
                                    }
                                }

                                override fun onError(throwable: Throwable) {
                                    // Network errors are only logged, and the user sees no
                                    // message.
                                    Log.d("http error", "throwable==" + throwable)
                                }
                            })
                })
                .create()
    }

    //提前入住
    fun showAdvanceDialog(orderItem: OrderItem) {
        // Mirrors showDelayDialog using the advanced_duration and advanced_amount fields. The
        // request is extension_type 1 with delayed_duration 0, and the same null-removal rule
        // applies to the extend values.
        val view = context.layoutInflater.inflate(R.layout.dlg_delay_advance, null)
        view.findViewById<TextView>(R.id.tv_title).text = "提前入住"
        view.findViewById<TextView>(R.id.tv_content).text = "提交提前入住，您可提前" + orderItem.extend?.advanced_duration + "小时入住房间。"
        view.findViewById<TextView>(R.id.tv_price).text = (orderItem.extend?.advanced_amount).toString()
        BaseDialog.Builder(context)
                .setCustomView(view)
                .setLeftTextColor(context.getResources().getColor(R.color.TextHint))
                .setLeftButton("取消", DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                })
                .setRightTextColor(context.getResources().getColor(R.color.TextRed))
                .setRightButton("确认支付", DialogInterface.OnClickListener { _, _ ->
                    val params = JSONObject()
                    params.put("reservation_no", orderItem.reservation_no)
                    params.put("extension_type", 1)
                    params.put("advanced_duration", orderItem.extend?.advanced_duration)
                    params.put("delayed_duration", 0)
                    params.put("amount", orderItem.extend?.advanced_amount)
                    params.put("platform", "WECHAT_APP")
                    val service = ApiClient.getInstance().createService(ApiService::class.java)
                    service.extendReservation(ApiClient.JsonBodies.createBody(params.toString()))
                            .subscribe(object : ApiCallback<PayDepositData>() {
                                override fun onSuccess(result: PayDepositData) {
                                    if (result.status) {
                                        // Both extension flows send PayResultEvent(7,
                                        // reservation_no) with the payment, so a payment-result
                                        // receiver can tell which reservation was extended.
                                        PayHandlerFactory.create(context as Activity, "wx")!!.pay(result.data, PayResultEvent(7, orderItem.reservation_no))
                                        extensionReservationNo = orderItem.reservation_no
                                    } else {
                                        Toast.makeText(context, result.msg, Toast.LENGTH_LONG).show()
                                    }
                                }

                                override fun onError(throwable: Throwable) {
                                    Log.d("http error", "throwable==" + throwable)
                                }
                            })
                })
                .create()
    }

    //取消订单
    fun cancelOrder(orderItem: OrderItem) {
        // The cancel body carries the session's userId along with reservation_no and a fixed
        // detail text.
        val params = JSONObject()
        params.put("user_id", UserSession.userId)
        params.put("reservation_no", orderItem.reservation_no)
        params.put("detail", "取消订单")
        val service = ApiClient.getInstance().createService(ApiService::class.java)
        service.cancelReservation(ApiClient.JsonBodies.createBody(params.toString()))
                .subscribe(object : ApiCallback<JsonObject>() {
                    override fun onSuccess(result: JsonObject) {
                        // The Gson JsonObject is re-parsed as an org.json JSONObject to read
                        // status. A missing or non-boolean status counts as false and shows the
                        // error toast.
                        if (!JSONObject(result.toString()).optBoolean("status", false)) {
                            Toast.makeText(context, "出错啦", Toast.LENGTH_SHORT).show()
                        }
                        // The refresh event is posted on every success response, even when status
                        // is false, so the order list reloads whether or not the cancel took
                        // effect.
                        EventBus.getDefault().post(AppEvent.REFREASH_ORDERLIST)
                    }

                    override fun onError(throwable: Throwable) {

                    }
                })
    }

    //付款
    fun payOrder(orderItem: OrderItem) {
        // Payment for an existing reservation goes through updateReservation with only platform
        // and reservation_no. The amount is not sent from the client.
        val params = JSONObject()
        params.put("platform", "WECHAT_APP")
        params.put("reservation_no", orderItem.reservation_no)
        val service = ApiClient.getInstance().createService(ApiService::class.java)
        service.updateReservation(ApiClient.JsonBodies.createBody(params.toString()))
                .subscribe(object : ApiCallback<RoomPayData>() {
                    override fun onSuccess(result: RoomPayData) {
                        if (result.status) {
                            // On success the handler receives payData.wxPayData with
                            // PayResultEvent(5, ""). Unlike the extension flows, this path does
                            // not touch extensionReservationNo.
                            PayHandlerFactory.create(context as Activity, "wx")!!.pay(result.payData.wxPayData, PayResultEvent(5, ""))
                        } else {
                            // A false status shows the server's msg as a long toast, and no
                            // payment is started.
                            Toast.makeText(context, result.msg, Toast.LENGTH_LONG).show()
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        Log.d("http error", "throwable==" + throwable)
                    }
                })
    }

}
