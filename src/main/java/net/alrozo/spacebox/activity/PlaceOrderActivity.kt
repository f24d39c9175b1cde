/*
 * Runs the room order confirmation screen. It collects a booking time, the user's identity status
 * and a coupon, asks the server for a live price breakdown, then checks the deposit, creates the
 * reservation and starts a WeChat payment. Booking state sits in mutable fields that network
 * callbacks and EventBus subscribers overwrite, and postReservation sends that state as it stands.
 * onCreate calls initViews, which fires queryPersonStatus. Its reply calls queryPriceDetail, and
 * that call runs fetchCoupons while no coupon is chosen. Picks made on other screens come back as
 * EventBus events, so the activity registers in onCreate and unregisters in onDestroy.
 */
package net.alrozo.spacebox.activity

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.congmingzufang.spacebox.R

import kotlinx.android.synthetic.main.activity_order_place.*

import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.config.WorldDateConfig
import net.alrozo.spacebox.data.AvailableTime
import net.alrozo.spacebox.data.CouponsData
import net.alrozo.spacebox.data.DepositInfo
import net.alrozo.spacebox.data.MatchCoupons
import net.alrozo.spacebox.data.PersonStatusData
import net.alrozo.spacebox.data.PriceDetail
import net.alrozo.spacebox.data.RoomDetail
import net.alrozo.spacebox.data.RoomPayData
import net.alrozo.spacebox.event.ItemState
import net.alrozo.spacebox.event.OrderCouponsEvent
import net.alrozo.spacebox.event.SelectedPosition
import net.alrozo.spacebox.helper.AppChannel
import net.alrozo.spacebox.helper.hide
import net.alrozo.spacebox.helper.show
import net.alrozo.spacebox.image.loadRoundedUrl
import net.alrozo.spacebox.pay.PayHandlerFactory
import net.alrozo.spacebox.pay.PayResultEvent
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.util.TextUtil
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import net.alrozo.spacebox.wecashlibrary.widget.BaseDialog
import net.alrozo.spacebox.widget.InvitationFriendView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class PlaceOrderActivity : BaseActivity() {

    /**
     * Read from the intent and sent with every request. It also selects the time-slot label and is
     * one condition of the end-time shift in queryPriceDetail.
     */
    private var reservationType = 0
    /**
     * When true, initViews preloads the booking time instead of leaving it empty until the picker
     * replies.
     */
    private var useWorldDate = false
    /**
     * Empty until postReservation receives a reservation number. Once it is set, the buy button
     * skips the deposit check and reservation creation and calls requestWechatPay with the same
     * number.
     */
    private var reservationNo: String = ""
    /**
     * Filled from the sticky RoomDetail event and handed to the date picker. It stays null if that
     * event never arrives.
     */
    private var availableTime: AvailableTime? = null
    /**
     * Stays -1 until roomStricky stores the room category. dateChangeEvent uses it to rebuild the
     * price label.
     */
    private var category: Int = -1

    /**
     * Taken from the intent, defaulting to 0, and sent as room_id in every request.
     */
    private var roomId = 0
    /**
     * 0 means no coupon. queryPriceDetail with 0 also refreshes the coupon count, and each new
     * time pick resets this field to 0.
     */
    private var couponId = 0
    /**
     * These fees mirror the latest price reply (or the RoomDetail student price for roomFee).
     * postReservation sends them unchanged, so they hold whatever the last successful price query
     * left.
     */
    private var couponFee = 0f
    private var roomFee = 0f
    private var cleaningFee = 0f
    private var advancedFee = 0f
    private var delayedFee = 0f
    private var totalAmount = 0f
    /**
     * An empty string means no time has been chosen yet. Checkout gating and the price breakdown
     * both test these fields with TextUtils.isEmpty.
     */
    private var startAt = ""
    private var endAt = ""
    /**
     * Booking length as reported by the picker. queryPriceDetail can add 2 to it when it shifts
     * the end time.
     */
    private var duration = 0f

    /**
     * Raw picker label, kept so the end-time shift can rewrite the displayed text. The display
     * swaps "(" for a line break and drops ")", so "A(B)" shows as A over B.
     */
    private var selectedTimeText = ""

    /**
     * One listener serves several views and branches on which view was clicked, compared by
     * identity.
     */
    private val clickListener = View.OnClickListener { v ->
        when {
            // Opens real-name verification only while the user is unverified. updateRealNameState
            // also turns off clicks on this view once the user is verified.
            v == realNameAuthenticationView -> if (!UserSession.isRealNameVerified) {
                ARouter.getInstance().build("/auth/realName").navigation()
            }
            // Student verification is refused with a toast until real-name verification is done.
            v == studentAuthenticationView -> if (!UserSession.isRealNameVerified) {
                Toast.makeText(context, "请先实名认证", Toast.LENGTH_SHORT).show()
            } else {
                ARouter.getInstance().build("/auth/student").navigation()
            }
            // The picker gets the room, current cleaning fee, available slots and type. Its choice
            // returns as an ItemState event handled by dateChangeEvent.
            v == selectTimeTextView -> ARouter.getInstance().build("/activity/pickDate")
                    .withInt("roomId", roomId)
                    .withFloat("cleanCost", cleaningFee)
                    .withParcelable("availableTime", availableTime)
                    .withInt("reservationType", reservationType)
                    .navigation()
            v == toVipView -> ARouter.getInstance().build("/activity/vip").withBoolean("vipClose", true).navigation()
            // The coupon view has text only after fetchCoupons found a list or a coupon was
            // picked. With empty text the tap does nothing.
            v == couponView -> {
                val couponString = couponView.text.toString()
                if (couponString.isNotEmpty()) {
                    // Carries the current room fee and time range so the coupon list can be
                    // matched to them. The chosen coupon returns through couponEvent.
                    val coupons = MatchCoupons(
                            UserSession.userId,
                            reservationType,
                            roomId, roomFee, duration, startAt, endAt)
                    ARouter.getInstance().build("/activity/match_coupons").withParcelable("match_coupons_param", coupons).navigation()
                }
            }
            // An unselected buy button only explains what is missing. Without a start time it asks
            // for a time; otherwise it asks for real-name verification.
            v == toBuyView -> if (!toBuyView.isSelected) {
                if (TextUtils.isEmpty(startAt)) {
                    Toast.makeText(context, "请选择使用时间", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "请完成实名认证", Toast.LENGTH_SHORT).show()
                }
            } else {
                // The first checkout goes through the deposit check and reservation creation.
                // Later taps retry payment for the reservation that already exists.
                if (reservationNo.isEmpty()) {
                    checkDeposit()
                } else {
                    requestWechatPay(reservationNo)
                }
            }
            // The listener takes no action for this view; postReservation shows it after starting
            // a WeChat payment.
            v == emptyView -> {
            }
        }
    }

    /**
     * Extras are read before initViews because initViews and the requests it fires use roomId and
     * reservationType.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_place)
        roomId = intent.getIntExtra("roomId", 0)
        reservationType = intent.getIntExtra("reservationType", 0)
        useWorldDate = intent.getBooleanExtra("useWorldDate", false)
        initViews()
        // Registering after the views exist matters: EventBus delivers the pending sticky
        // RoomDetail to roomStricky during this call, and that method writes into the views.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops later time, coupon and payment events from reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }

    private fun initViews() {

        titleBar.setTitleText("确认订单")

        realNameAuthenticationView.setOnClickListener(clickListener)
        studentAuthenticationView.setOnClickListener(clickListener)
        selectTimeTextView.setOnClickListener(clickListener)
        toVipView.setOnClickListener(clickListener)
        invitationView.setViewOnClickListener(object : InvitationFriendView.OnInvitationClickListener {
            override fun onClick(v: View) {
                ARouter.getInstance().build("/activity/share").navigation()
            }
        })
        couponView.setOnClickListener(clickListener)
        toBuyView.setOnClickListener(clickListener)
        emptyView.setOnClickListener(clickListener)

        // Uses the cached session flags first. queryPersonStatus later replaces them with server
        // values.
        if (UserSession.isVip) {
            vipLayout.hide()
        } else {
            vipLayout.show()
        }

        updateRealNameState(UserSession.isRealNameVerified)
        setStudentAuthState(UserSession.auditState)

        if (useWorldDate) {
            // With useWorldDate the time comes from WorldDateConfig.
            startAt = WorldDateConfig.startDate
            endAt = WorldDateConfig.endDate
            duration = WorldDateConfig.duration
            selectedTimeText = WorldDateConfig.label

            // Example: a label "X(Y)" is shown as X on one line and Y on the next.
            selectTimeTextView.text = selectedTimeText.replace("(", "\n").replace(")", "")
            toBuyView.isSelected = true
        } else {
            startAt = ""
            endAt = ""
            duration = 0f

            selectTimeTextView.text = "选择时间"
            toBuyView.isSelected = false
        }

        // The reply is asynchronous, so the selection set on the next line can be changed again
        // once identity status returns.
        queryPersonStatus()
        // The buy button is selected only with a start time and real-name verification. This
        // overrides the value set by updateRealNameState above.
        toBuyView.isSelected = !TextUtils.isEmpty(startAt)
                && UserSession.isRealNameVerified
    }

    /**
     * Posts the booking time and room fee, then shows how many returned coupons are valid.
     * Example: three items with two valid show "2张优惠券可用".
     */
    private fun fetchCoupons(startTime: String, endTime: String, duration: Float, roomFee: Float) {
        val bodyRequest = JSONObject()
        try {
            bodyRequest.put("room_id", roomId)
            bodyRequest.put("reservation_type", reservationType)
            bodyRequest.put("user_id", UserSession.userId)
            bodyRequest.put("start_at", startTime)
            bodyRequest.put("end_at", endTime)
            bodyRequest.put("duration", duration)
            bodyRequest.put("room_fee", roomFee)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ApiClient.getInstance().createService(ApiService::class.java)
                .queryCoupons(ApiClient.JsonBodies.createBody(bodyRequest.toString()))
                .subscribe(this, object : ApiCallback<CouponsData>() {
                    override fun onSuccess(result: CouponsData) {
                        // A failed status, a missing list or an empty list clears the text, which
                        // also makes the coupon view do nothing when tapped. A list where none are
                        // valid still shows a count of 0.
                        if (result.status && result.data?.item_list != null && result.data.item_list.isNotEmpty()) {
                            var validCnt = 0
                            for (couponItem in result.data.item_list) {
                                validCnt = if (couponItem.valid) validCnt + 1 else validCnt
                            }
                            couponView.text = "$validCnt" + "张优惠券可用"
                        } else {
                            couponView.text = ""
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        couponView.text = ""
                    }
                })
    }

    /**
     * Asks the server for the user's identity and membership status and copies every field into
     * UserSession before refreshing the badges, VIP banner and prices.
     */
    private fun queryPersonStatus() {
        val bodyRequest = JSONObject()
        try {
            bodyRequest.put("user_id", UserSession.userId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ApiClient.getInstance().createService(ApiService::class.java)
                .getIdentityStatus(ApiClient.JsonBodies.createBody(bodyRequest.toString()))
                .subscribe(object : ApiCallback<PersonStatusData>() {
                    override fun onSuccess(result: PersonStatusData) {
                        // With a false status nothing is updated and no price query follows. Only
                        // the error path below still prices the order.
                        if (result.status) {
                            UserSession.auditState = result.studentStatus
                            UserSession.isRealNameVerified = result.isRealName
                            UserSession.isVip = result.isMember
                            UserSession.school = result.schoolName
                            UserSession.userName = result.name
                            UserSession.isStudent = result.isStudent

                            updateRealNameState(result.isRealName)
                            setStudentAuthState(result.studentStatus)
                            if (result.isMember) {
                                vipLayout.hide()
                            } else {
                                vipLayout.show()
                            }
                            // update prices
                            queryPriceDetail(couponId)
                            // Recomputed here because updateRealNameState just set the button from
                            // verification alone, ignoring whether a time exists.
                            toBuyView.isSelected = !TextUtils.isEmpty(startAt)
                                    && UserSession.isRealNameVerified
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        // Even when the status request fails, prices are still requested using the
                        // cached session state.
                        queryPriceDetail(couponId)
                    }
                })
    }

    /**
     * Sends the current room, time and the given coupon to the server and rebuilds the price rows.
     * Each fee is copied into its field, because postReservation later sends those fields.
     */
    private fun queryPriceDetail(selectedCouponId: Int) {
        val param = JSONObject()
        try {
            param.put("room_id", roomId)
            param.put("reservation_type", reservationType)
            param.put("user_id", UserSession.userId)
            param.put("start_at", startAt)
            param.put("end_at", endAt)
            param.put("coupon_id", selectedCouponId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ApiClient.getInstance().createService(ApiService::class.java)
                .getRealTimePrice(ApiClient.JsonBodies.createBody(param.toString()))
                .subscribe(object : ApiCallback<PriceDetail>() {
                    override fun onSuccess(result: PriceDetail) {
                        if (!TextUtils.isEmpty(endAt) && result.canDelayed
                                && reservationType == 0
                                && UserSession.isVip && endAt.contains("11:00")) {
                            // A VIP daily booking (reservationType 0) whose price reply allows
                            // delay gets its 11:00 end moved to 13:00, and duration grows by the
                            // same 2, e.g. 22 becomes 24. Once shifted, a later price reply
                            // leaves end and duration as they are.
                            endAt = endAt.replace("11:00", "13:00")
                            duration += 2f
                            selectTimeTextView.text = selectedTimeText.replace("11:00", "13:00").replace("(", "\n").replace(")", "")
                        }
                        // The full breakdown appears only with both times set and a positive
                        // duration. Otherwise every row is hidden and the pay line shows roomFee.
                        if (!TextUtils.isEmpty(startAt) && !TextUtils.isEmpty(endAt) && duration > 0) {
                            if (result.credible != null) {
                                roomFee = result.credible.roomCost
                                if (roomFee > 0) {
                                    roomCostLayout.show()
                                    roomCostView.text = getString(R.string.rmb_format, TextUtil.formatFloat(roomFee))
                                } else {
                                    roomCostLayout.hide()
                                }

                                // A VIP with no actual cleaning charge but a positive default gets
                                // the default stored and shown struck through. Example: cleanCost
                                // 0 with defaultCleanCost 30 leaves cleaningFee at 30.
                                cleaningFee = result.credible.cleanCost
                                if (cleaningFee > 0) {
                                    clearCostLayout.show()
                                    clearCostView.text = getString(R.string.rmb_format, TextUtil.formatFloat(cleaningFee))
                                } else if (UserSession.isVip && result.credible.defaultCleanCost > 0) {
                                    cleaningFee = result.credible.defaultCleanCost
                                    clearCostLayout.show()
                                    clearCostView.text = TextUtil.createStrikethrough(getString(R.string.rmb_format, TextUtil.formatFloat(cleaningFee)))
                                } else {
                                    clearCostLayout.hide()
                                }

                                advancedFee = result.credible.advanceCost
                                if (advancedFee > 0) {
                                    advanceCostLayout.show()
                                    advanceCostView.text = getString(R.string.rmb_format, TextUtil.formatFloat(advancedFee))
                                } else {
                                    advanceCostLayout.hide()
                                }

                                // Same rule as cleaning: a VIP with no actual delay charge but a
                                // positive default shows that default struck through and stores it
                                // in delayedFee.
                                delayedFee = result.credible.delayCost
                                if (result.credible.delayCost > 0) {
                                    delayCostLayout.show()
                                    delayCostView.text = getString(R.string.rmb_format, TextUtil.formatFloat(delayedFee))
                                } else if (UserSession.isVip && result.credible.defaultDelayCost > 0) {
                                    delayedFee = result.credible.defaultDelayCost
                                    delayCostLayout.show()
                                    delayCostView.text = TextUtil.createStrikethrough(getString(R.string.rmb_format, TextUtil.formatFloat(delayedFee)))
                                } else {
                                    delayCostLayout.hide()
                                }

                                // The coupon discount is shown with a leading minus and only when
                                // positive.
                                couponFee = result.credible.couponCost
                                if (couponFee > 0) {
                                    couponCostLayout.show()
                                    couponCostView.text = "-" + getString(R.string.rmb_format, TextUtil.formatFloat(couponFee))
                                } else {
                                    couponCostLayout.hide()
                                }

                                totalAmount = result.credible.totalCost
                                totalCostLayout.show()
                                totalCostView.text = getString(R.string.rmb_format, TextUtil.formatFloat(totalAmount))
                                currentPriceText.text = "支付：" + getString(R.string.rmb_format, TextUtil.formatFloat(totalAmount))

                                originalPriceText.text = TextUtil.createStrikethrough("原价" + getString(R.string.rmb_format, TextUtil.formatFloat(result.originalPrice)))

                                // The coupon count is refreshed only while no coupon is chosen, so
                                // a picked coupon keeps the text set by couponEvent.
                                if (selectedCouponId == 0) {
                                    fetchCoupons(startAt, endAt, duration, roomFee)
                                }
                            } else {
                                // With no breakdown in the reply, the pay line falls back to
                                // roomFee, which may still hold the RoomDetail student price.
                                roomCostLayout.hide()
                                clearCostLayout.hide()
                                advanceCostLayout.hide()
                                delayCostLayout.hide()
                                couponCostLayout.hide()
                                totalCostLayout.hide()
                                currentPriceText.text = "支付：" + getString(R.string.rmb_format, TextUtil.formatFloat(roomFee))
                            }
                        } else {
                            roomCostLayout.hide()
                            clearCostLayout.hide()
                            advanceCostLayout.hide()
                            delayCostLayout.hide()
                            couponCostLayout.hide()
                            totalCostLayout.hide()
                            currentPriceText.text = "支付：" + getString(R.string.rmb_format, TextUtil.formatFloat(roomFee))
                            // Even before a time is chosen the cleaning fee is updated, because
                            // the date picker receives it as cleanCost. The same VIP default rule
                            // applies here.
                            if (result.credible != null) {
                                cleaningFee = result.credible.cleanCost
                                if (cleaningFee <= 0 && UserSession.isVip && result.credible.defaultCleanCost > 0) {
                                    cleaningFee = result.credible.defaultCleanCost
                                }
                            }
                        }
                    }

                    // A failed price query leaves all previous fees and rows as they were.
                    override fun onError(throwable: Throwable) {

                    }
                })
    }

    /**
     * Creates the reservation with the fees from the last price query and the WeChat app platform.
     * The coupon and time come in as arguments, while the fees are read from fields.
     */
    private fun postReservation(start: String, end: String, reservationType: Int, coupon: Int, duration: Float) {
        val param = JSONObject()
        try {
            param.put("room_id", roomId)
            param.put("user_id", UserSession.userId)
            param.put("reservation_type", reservationType)
            param.put("start_at", start)
            param.put("end_at", end)
            param.put("coupon_id", coupon)
            param.put("duration", duration)
            param.put("coupon_fee", couponFee)
            param.put("total_amount", totalAmount)
            param.put("room_fee", roomFee)
            param.put("cleaning_fee", cleaningFee)
            param.put("advanced_fee", advancedFee)
            param.put("delayed_fee", delayedFee)
            param.put("platform", "WECHAT_APP")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ApiClient.getInstance().createService(ApiService::class.java)
                .createReservation(ApiClient.JsonBodies.createBody(param.toString()))
                .subscribe(this, object : ApiCallback<RoomPayData>() {
                    override fun onSuccess(result: RoomPayData) {
                        if (result.status) {
                            // When WeChat pay data comes back, the reservation number is stored so
                            // later taps go to requestWechatPay. A WeChat payment starts only for
                            // a positive total.
                            if (result.payData != null && result.payData.wxPayData != null) {
                                reservationNo = result.payData.reservationNo
                                if (totalAmount > 0) {
                                    val payHandler = PayHandlerFactory.create(this@PlaceOrderActivity, "wx")!!
                                    payHandler.pay(result.payData.wxPayData, PayResultEvent(1, reservationNo))
                                }
                                emptyView.show()
                            } else {
                                // A zero total with no WeChat data is treated as already paid. The
                                // success event is posted directly, so payResult opens the order
                                // detail.
                                if (result.payData != null && totalAmount <= 0) {
                                    reservationNo = result.payData.reservationNo
                                    EventBus.getDefault().post(PayResultEvent(1, reservationNo))
                                }
                            }
                        } else {
                            // A rejected reservation shows the server message and leaves
                            // reservationNo empty, so the next tap checks the deposit again.
                            Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(throwable: Throwable) {
                    }
                })
    }

    /**
     * Gates reservation creation on the deposit. Because && binds tighter than ||, the test reads:
     * state 0, or state 3, or state 1 with should_pay above 0.
     */
    private fun checkDeposit() {
        ApiClient.getInstance().createService(ApiService::class.java)
                .getDepositInfo(UserSession.userId)
                .subscribe(this, object : ApiCallback<DepositInfo>() {
                    override fun onSuccess(result: DepositInfo) {
                        if (result.state == 0 || result.state == 3 ||
                                result.state == 1 && result.should_pay > 0) {
                            // Offers to go to the deposit screen; the reservation is not created.
                            // The user has to tap buy again afterwards.
                            BaseDialog.Builder(context)
                                    .setTitle("提示")
                                    .setMessage("您未缴纳押金或押金余额不足")
                                    .setLeftButton("取消", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                                    .setRightButton("前往缴纳", DialogInterface.OnClickListener { dialog, _ ->
                                        ARouter.getInstance().build("/activity/deposit").withBoolean("depositClose", true).navigation()
                                        dialog.dismiss()
                                    })
                                    .setRightTextColor(resources.getColor(R.color.TextRed))
                                    .create()
                        } else if (result.state == 2) {
                            // State 2 only shows a notice and blocks the order.
                            BaseDialog.Builder(context)
                                    .setTitle("提示")
                                    .setMessage("您的押金正在退款中")
                                    .setRightButton("我知道了", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                                    .create()
                        } else {
                            // Any other state proceeds. Example: state 1 with should_pay 0 creates
                            // the reservation.
                            postReservation(startAt, endAt, reservationType, couponId, duration)
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        // Deposit lookup failures are only logged, so the tap appears to do
                        // nothing.
                        Log.d("http error", "throwable==$throwable")
                    }
                })
    }

    /**
     * Asks the server to refresh the payment for an existing reservation and starts WeChat pay
     * with the returned data. The same reservation number is passed on to the result event.
     */
    private fun requestWechatPay(reservationNo: String) {
        val resBody = JSONObject()
        resBody.put("platform", "WECHAT_APP")
        resBody.put("reservation_no", reservationNo)
        ApiClient.getInstance().createService(ApiService::class.java)
                .updateReservation(ApiClient.JsonBodies.createBody(resBody.toString()))
                .subscribe(object : ApiCallback<RoomPayData>() {
                    override fun onSuccess(result: RoomPayData) {
                        if (result.status) {
                            val payHandler = PayHandlerFactory.create(this@PlaceOrderActivity, "wx")!!
                            payHandler.pay(result.payData.wxPayData, PayResultEvent(1, reservationNo))
                        } else {
                            Toast.makeText(context, result.msg, Toast.LENGTH_LONG).show()
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        Log.d("http error", "throwable==$throwable")
                    }
                })
    }

    /**
     * Sets the real-name badge, its clickability and the buy button's selection from verification
     * alone. Callers that know the time state recompute the selection after this call.
     */
    private fun updateRealNameState(authState: Boolean) {
        if (authState) {
            realNameAuthenticationView.text = "已实名"
            realNameAuthenticationView.setTextColor(Color.parseColor("#a9a9a9"))
            realNameAuthenticationView.isClickable = false
            toBuyView.isSelected = true
        } else {
            realNameAuthenticationView.text = "实名认证"
            realNameAuthenticationView.setTextColor(Color.parseColor("#78B7DF"))
            realNameAuthenticationView.isClickable = true
            toBuyView.isSelected = false
        }
    }

    /**
     * Maps the student audit code to badge text and clickability. Only codes 0 and 3 allow
     * tapping; any unknown code gets transparent text and no clicks.
     */
    private fun setStudentAuthState(auditState: Int) {
        var text = "学生认证"
        var color = Color.TRANSPARENT
        var isClickable = false
        when (auditState) {
            0 -> {
                text = "学生认证"
                color = Color.parseColor("#78B7DF")
                isClickable = true
            }
            1 -> {
                text = "学生证审核中"
                color = Color.parseColor("#a9a9a9")
                isClickable = false
            }
            2 -> {
                text = "已学生认证"
                color = Color.parseColor("#a9a9a9")
                isClickable = false
            }
            3 -> {
                text = "再次学生认证"
                color = Color.parseColor("#78B7DF")
                isClickable = true
            }
            4 -> {
                text = "学生认证失败"
                color = Color.parseColor("#a9a9a9")
                isClickable = false
            }
            else -> {
                text = "学生认证"
                color = Color.TRANSPARENT
                isClickable = false
            }
        }
        studentAuthenticationView.text = text
        studentAuthenticationView.setTextColor(color)
        studentAuthenticationView.isClickable = isClickable
    }

    /**
     * Position 0 marks the user verified locally without asking the server. Position 1 shows the
     * pending student state, then refreshes it from the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun authStatus(authEvent: SelectedPosition) {
        if (authEvent.position == 0) {
            updateRealNameState(true)
        } else if (authEvent.position == 1) {
            setStudentAuthState(1)
            queryPersonStatus()
        }
    }

    /**
     * As a sticky subscriber this receives a RoomDetail posted before the activity registered. It
     * fills the room header and seeds roomFee and availableTime.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun roomStricky(roomDetail: RoomDetail) {
        if (roomDetail.basic.imageList.isNotEmpty()) {
            placeOrderRoomImage.loadRoundedUrl(roomDetail.basic.imageList[0], 5)
        }
        placeOrderRoomName.text = roomDetail.basic.title
        placeOrderRoomSchool.text =
                if (roomDetail.nearlySchoolList.isNotEmpty()) {
                    if (roomDetail.nearlySchoolList.size >= 2) {
                        roomDetail.nearlySchoolList[0] + "  |  " + roomDetail.nearlySchoolList[1]
                    } else {
                        roomDetail.nearlySchoolList[0]
                    }
                } else {
                    ""
                }
        category = roomDetail.basic.category
        val categoryLabel = AppChannel.timeSlotLabel(reservationType, roomDetail.basic.category)
        // Seeds roomFee with the student price, so the pay line has a value before any price
        // reply.
        roomFee = roomDetail.basic.studentPrice
        placeOrderRoomStudentPrice.text = getString(R.string.rmb_format, TextUtil.formatFloat(roomDetail.basic.studentPrice)) + categoryLabel
        placeOrderRoomPrice.text = "非学生价 " + getString(R.string.rmb_format, TextUtil.formatFloat(roomDetail.basic.price)) + categoryLabel

        val roomLabelMap = roomDetail.basic.roomLabelMap
        if (roomLabelMap != null && roomLabelMap.size > 0) {
            for (keyVal in roomLabelMap.entries) {
                // at most two feature labels are shown
                if (placeOrderFeatureLayout.childCount == 2) {
                    break
                }
                // Labels are taken in the map's iteration order, and the loop stops once two are
                // in the layout.
                placeOrderFeatureLayout.addView(createFlagView(keyVal.key))
            }
        }
        placeOrderRoomScore.text = roomDetail.comment.avgStar

        availableTime = roomDetail.availableTime
        // Clears every sticky event on the bus, not only RoomDetail, so a later registration does
        // not receive this room again.
        EventBus.getDefault().removeAllStickyEvents()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dateChangeEvent(event: ItemState) {
        startAt = event.startDate!!
        endAt = event.endDate!!
        duration = event.duration!!
        selectedTimeText = event.label!!

        selectTimeTextView.text = event.label!!.replace("(", "\n").replace(")", "")

        // Clears the previous coupon because it was matched to the old time. queryPriceDetail with
        // 0 then refreshes the coupon count.
        couponView.text = ""
        couponId = 0
        queryPriceDetail(couponId)

        toBuyView.isSelected = !TextUtils.isEmpty(startAt) && UserSession.isRealNameVerified

        // price is the price for the chosen time. It updates the student or non-student
        // label depending on UserSession.isStudent, and is ignored when it is 0 or less.
        if (event.price > 0) {
            if (UserSession.isStudent) {
                placeOrderRoomStudentPrice.text = getString(R.string.rmb_format, TextUtil.formatFloat(event.price)) + AppChannel.timeSlotLabel(reservationType, category)
            } else {
                placeOrderRoomPrice.text = "非学生价 " + getString(R.string.rmb_format, TextUtil.formatFloat(event.price)) + AppChannel.timeSlotLabel(reservationType, category)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun couponEvent(event: OrderCouponsEvent) {
        couponId = event.couponId
        couponView.text = event.showContent
        queryPriceDetail(couponId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PayResultEvent) {
        when (event.resultType) {
            1 -> {
                ARouter.getInstance().build("/index/main").withInt("indexTab", 1).navigation()
                Handler().postDelayed({
                    ARouter.getInstance().build("/activity/orderDetail").withString("reservation_no", event.reservationNo).navigation()
                    finish()
                }, 10)
            }
            4 -> queryPersonStatus()
        }
    }

    /**
     * 创建动态标签
     *
     * @param labelText label
     * @return view
     */
    private fun createFlagView(labelText: String): View {
        // Inflated without a parent; the text view's margin params come from the inflated layout
        // itself.
        val view = layoutInflater.inflate(R.layout.adapter_item_index_recommend_flag, null)
        val tv = view.findViewById<TextView>(R.id.adapter_item_index_recommend_flag_text)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f)
        tv.text = labelText
        (tv.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = resources.getDimensionPixelSize(R.dimen._5dp)
        return view
    }
}
