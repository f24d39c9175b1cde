/*
 * Shows the user's deposit and lets them pay what is owed through the WECHAT_APP platform or ask
 * for a refund, reloading afterwards. onCreate reads the depositClose extra, registers with
 * EventBus and calls initViews, which wires the clicks and calls loadDepositInfo; that response
 * picks the visible panel and stores shouldPay. Paying posts to payDeposit, then passes the
 * returned data to a "wx" pay handler along with a PayResultEvent of type 6, the type onMessage
 * handles by finishing or reloading. A refund goes through a confirmation dialog to refundDeposit,
 * whose success dialog reloads the info.
 */
package net.alrozo.spacebox.activity

import android.os.Bundle
import android.util.Log
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.congmingzufang.spacebox.R

import kotlinx.android.synthetic.main.activity_mine_deposit.*

import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.data.DepositInfo
import net.alrozo.spacebox.data.DepositRepayData
import net.alrozo.spacebox.data.PayDepositData
import net.alrozo.spacebox.helper.AppChannel
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.pay.PayHandlerFactory
import net.alrozo.spacebox.pay.PayResultEvent
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import net.alrozo.spacebox.wecashlibrary.widget.BaseDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class DepositActivity : BaseActivity(), View.OnClickListener {

    /**
     * When true, a handled payment result closes the screen instead of reloading it.
     */
    private var depositClose: Boolean = false
    /**
     * Owed amount from the last load; it stays -1 until a load returns a nonzero should_pay, and
     * onClick pays only when it is above zero.
     */
    private var shouldPay: Float = -1f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_deposit)
        depositClose = intent.getBooleanExtra("depositClose",false)
        // Paired with the unregister in onDestroy, so onMessage receives events only while the
        // activity exists.
        EventBus.getDefault().register(this)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun initViews() {
        titleBar.setTitleText("我的押金")
        btn_service.setOnClickListener(this)
        btn_repay.setOnClickListener(this)
        btn_repay_1.setOnClickListener(this)
        btn_pay.setOnClickListener(this)
        tv_protocol.setOnClickListener(this)
        // Preselected because btn_pay refuses to pay unless cb_wx is checked.
        cb_wx.isChecked = true
        loadDepositInfo()
    }

    /**
     * Fetches the deposit for UserSession.userId and switches panels by should_pay. Errors are
     * only logged, so the views keep their previous state.
     */
    fun loadDepositInfo() {

        val service: ApiService = ApiClient.getInstance().createService(ApiService::class.java)
        service.getDepositInfo(UserSession.userId)
                .subscribe(object : ApiCallback<DepositInfo>() {
                    override fun onSuccess(result: DepositInfo) {
                        // Exact float comparison: any nonzero value, negative included, takes the
                        // else branch.
                        if (result.should_pay == 0f) {
                            ViewUtils.hide(rl_enough)
                            ViewUtils.show(rl_not_enough)
                            tv_deposit.text = "${result.amount}"
                        } else {
                            ViewUtils.hide(rl_not_enough)
                            ViewUtils.show(rl_enough)
                            shouldPay = result.should_pay
                            tv_deposit.text = "${result.amount}"
                            // The owed amount is appended as a Float, so should_pay 50 shows the
                            // notice text followed by "50.0元".
                            tv_deposit_notice.text = resources.getString(R.string.deposit_notice) + result.should_pay + "元"

                            // The second refund button is shown only when should_pay is exactly
                            // 99.
                            if (result.should_pay == 99f) {
                                ViewUtils.show(btn_repay_1)
                            } else {
                                ViewUtils.hide(btn_repay_1)
                            }
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        Log.d("http error", "throwable==$throwable")
                    }
                })
    }


    /**
     * Dispatches by comparing the clicked view with each synthetic view; other views do nothing.
     */
    override fun onClick(view: View?) {
        if (view == btn_service) {
            AppChannel.callService(this)
        } else if (view == btn_repay) {
            // Only the left button calls refundDeposit, and the right one just dismisses. The
            // btn_repay_1 branch builds the same dialog with a different dismiss listener.
            BaseDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("主人，退回押金后，不能再预定盒子了哦，确定要退回吗？")
                    .setLeftButton("去意已决", { dialog, which ->
                        refundDeposit()
                    })
                    .setLeftTextColor(resources.getColor(R.color.TextHint))
                    .setRightTextColor(resources.getColor(R.color.TextRed))
                    .setRightButton("那不退了", RepayCancelDismissListener)
                    .create()
        } else if (view == btn_repay_1) {
            BaseDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("主人，退回押金后，不能再预定盒子了哦，确定要退回吗？")
                    .setLeftButton("去意已决", { dialog, which ->
                        refundDeposit()
                    })
                    .setLeftTextColor(resources.getColor(R.color.TextHint))
                    .setRightTextColor(resources.getColor(R.color.TextRed))
                    .setRightButton("那不退了", RepayOneCancelDismissListener)
                    .create()
        } else if (view == btn_pay) {
            // All three must hold. With both boxes checked but shouldPay at 0 or -1, the click
            // does nothing and shows no dialog.
            if (cb_protocal.isChecked && cb_wx.isChecked && shouldPay > 0) {
                payDeposit(shouldPay)
            }
            // The agreement prompt comes first, so with both boxes unchecked only that dialog
            // appears.
            if (!cb_protocal.isChecked) {
                BaseDialog.Builder(context).setTitle("提示")
                        .setMessage("主人，需要同意《盒子空间用户服务协议》才能支付押金哦~")
                        .setRightTextColor(resources.getColor(R.color.TextRed))
                        .setRightButton("确定", AgreementRequiredDismissListener)
                        .create()
            } else if (!cb_wx.isChecked) {
                BaseDialog.Builder(context).setTitle("提示").setMessage("请选择一种支付方式~")
                        .setRightTextColor(resources.getColor(R.color.TextRed))
                        .setRightButton("确定", PayMethodRequiredDismissListener)
                        .create()
            }
        } else if (view == tv_protocol) {
            //协议
            ARouter.getInstance().build("/activity/web").withString("web_url", "https://www.service.example/#/hybridapph5/userservicesagreement").navigation()

        }

    }

    /**
     * Posts the user id, the amount and platform WECHAT_APP. A true status hands result.data to
     * the "wx" handler, and a false one shows result.msg.
     */
    fun payDeposit(shouldPay: Float) {
        val payDepositParams: JSONObject = JSONObject()
        payDepositParams.put("user_id", UserSession.userId)
        payDepositParams.put("amount", shouldPay)
        payDepositParams.put("platform", "WECHAT_APP")

        val service: ApiService = ApiClient.getInstance().createService(ApiService::class.java)
        service.payDeposit(ApiClient.JsonBodies.createBody(payDepositParams.toString()))
                .subscribe(object : ApiCallback<PayDepositData>() {
                    override fun onSuccess(result: PayDepositData) {
                        if (result.status) {

                            // The !! throws if the factory returns null for "wx".
                            val payHandler = PayHandlerFactory.create(this@DepositActivity, "wx")!!
                            // 6 is the result type handled in onMessage
                            payHandler.pay(result.data, PayResultEvent(6, ""))

                        } else {
                            BaseDialog.Builder(context).setTitle("提示").setTitleSize(18f)
                                    .setMessage("原因:${result.msg}")
                                    .setRightTextColor(resources.getColor(R.color.TextRed))
                                    .setRightButton("确定", PayDepositErrorDismissListener)
                                    .create()
                        }

                    }

                    override fun onError(throwable: Throwable) {
                        Log.d("http error", "throwable==$throwable")
                    }
                })
    }

    /**
     * Asks for a refund for the current user. On success, the acknowledgement button reloads the
     * deposit so the panels change. On failure, result.msg is shown under an ineligibility title.
     */
    fun refundDeposit() {
        val refundDepositParams: JSONObject = JSONObject()
        refundDepositParams.put("user_id", UserSession.userId)

        val service: ApiService = ApiClient.getInstance().createService(ApiService::class.java)
        service.refundDeposit(ApiClient.JsonBodies.createBody(refundDepositParams.toString()))
                .subscribe(object : ApiCallback<DepositRepayData>() {
                    override fun onSuccess(result: DepositRepayData) {
                        if (result.status) {
                            BaseDialog.Builder(context).setTitle("提示")
                                    .setMessage("正在为您努力操作～押金会在3个工作日内退回您的微信账户上，请您耐心等待")
                                    .setRightTextColor(resources.getColor(R.color.TextRed))
                                    .setRightButton("我知道了") { dialog, which ->
                                        dialog.dismiss()
                                        loadDepositInfo()
                                    }
                                    .create()
                        } else {
                            BaseDialog.Builder(context).setTitle("您不符合退回押金的条件~").setTitleSize(18f)
                                    .setMessage("原因:${result.msg}")
                                    .setRightTextColor(resources.getColor(R.color.TextRed))
                                    .setRightButton("确定", RefundIneligibleDismissListener)
                                    .create()
                        }

                    }

                    override fun onError(throwable: Throwable) {
                        Log.d("http error", "throwable==$throwable")
                    }
                })
    }

    /**
     * Delivered on the main thread, where finish and the reload run. Only resultType 6 is acted
     * on, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: PayResultEvent) {
        when (event.resultType) {
            6 -> {
                // When opened with depositClose, the screen closes after payment instead of
                // showing the refreshed deposit.
                if(depositClose){
                    finish()
                }else {
                    loadDepositInfo()
                }
            }
        }
    }

}
