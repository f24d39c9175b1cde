/*
 * Shows the cancellation screen for one reservation. It loads the refund amounts, the sample
 * reasons and the statement text for the reservation number passed in the intent, lets the user
 * pick one reason and add free text, then submits the cancellation. onCreate reads the number and
 * calls initViews, which wires the clicks and starts loadCancelInfo; a successful load fills the
 * screen through bindOrderInfo. The selected reason lives in cancelReason, which the checkbox
 * listeners write and submitCancel reads. Submitting needs the protocol checkbox ticked; after a
 * successful submit, a dialog routes to the main screen's tab 1 and closes this screen.
 */
package net.alrozo.spacebox.activity

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.congmingzufang.spacebox.R

import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.data.CData
import net.alrozo.spacebox.data.CancleData
import net.alrozo.spacebox.helper.AppChannel
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.widget.TitlebarView
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import net.alrozo.spacebox.wecashlibrary.widget.BaseDialog

import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onCheckedChange
import org.json.JSONObject

class CancleOrderActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set in onCreate before any request is made; both loadCancelInfo and submitCancel send it.
     */
    private lateinit var reservationNo: String
    /**
     * Reason checkboxes in display order; index i matches reason_sample[i], so each listener can
     * find its own box and its siblings by position.
     */
    private var checkBoxList = ArrayList<CheckBox>()
    /**
     * Stays empty if there are no sample reasons, so the submitted detail is then only the typed
     * text.
     */
    private var cancelReason: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancle_order)
        reservationNo = intent.getStringExtra("reservation_no")
        initViews()
    }

    fun initViews() {
        findViewById<TextView>(R.id.cancel_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.connect_service).setOnClickListener(this)
        findViewById<TextView>(R.id.cancel_protocol).setOnClickListener(this)
        findViewById<TitlebarView>(R.id.titleBar).setTitleText("取消订单")
        loadCancelInfo()
    }

    fun loadCancelInfo() {
        ApiClient.getInstance().createService(ApiService::class.java)
                .getCancelInfo(reservationNo)
                .subscribe(object : ApiCallback<CancleData>() {
                    override fun onSuccess(response: CancleData) {
                        bindOrderInfo(response.data)
                    }

                    // A failed load is only logged; the amount fields and the reason list keep
                    // whatever the layout shows.
                    override fun onError(e: Throwable) {
                        Log.d("http error", "throwable==" + e)
                    }
                })
    }

    fun bindOrderInfo(item: CData) {
        findViewById<TextView>(R.id.tv_shouldRefound).text = item.amount.should_refund.toString()
        findViewById<TextView>(R.id.tv_room).text = item.amount.room.toString()
        findViewById<TextView>(R.id.tv_clean).text = item.amount.clean.toString()
        findViewById<TextView>(R.id.tv_coupon).text = item.amount.coupon.toString()
        findViewById<TextView>(R.id.tv_advanced).text = item.amount.advanced.toString()
        findViewById<TextView>(R.id.tv_delayed).text = item.amount.delayed.toString()
        findViewById<TextView>(R.id.tv_total).text = item.amount.total.toString()

        findViewById<LinearLayout>(R.id.ll_cancle_reason).removeAllViews()
        // One row per sample; an empty list gives none.
        for (i in 0..item.reason_sample.size - 1) {
            val view = getContext().layoutInflater.inflate(R.layout.item_cancel_reason, null)
            val reasonTV = view.findViewById<TextView>(R.id.tv_reason)
            var checkBox = view.findViewById<CheckBox>(R.id.cb_reason)
            reasonTV.text = item.reason_sample.get(i)
            // The first row is checked before its listener is attached, so a reason is selected
            // without any tap and no listener fires for it.
            if (i == 0) {
                checkBox.isChecked = true
                cancelReason = item.reason_sample.get(i)
            }
            // Keeps exactly one reason checked at a time
            checkBox.onCheckedChange { button, isChecked ->
                if (isChecked) {
                    cancelReason = item.reason_sample.get(i)
                    // Unchecking the siblings fires their listeners with isChecked false; they
                    // still see this box checked, so none of them re-checks itself.
                    checkBoxList.indices.filter { it != i }
                            .forEach { checkBoxList.get(it).setChecked(false) }
                } else {
                    // Re-checks the tapped box when no box is left checked. Example: with three
                    // reasons and box 0 checked, tapping box 0 unchecks it, the flag stays false,
                    // and box 0 is checked again, so the selection can never be emptied.
                    var flag = false
                    checkBoxList
                            .forEach { flag = flag || it.isChecked }
                    if (!flag && button != null) {
                        button.isChecked = true
                    }
                }
            }
            checkBoxList.add(checkBox)
            findViewById<LinearLayout>(R.id.ll_cancle_reason).addView(view)

        }

        // Numbers each statement line; statements ["A","B"] give "1、A\n2、B\n", and an empty list
        // leaves the text empty.
        var protocalString: String = ""
        for (i in 0..item.statement.size - 1) {
            protocalString += (i + 1).toString() + "、" + item.statement.get(i) + "\n"
        }
        findViewById<TextView>(R.id.tv_protocol).text = protocalString

    }

    override fun onClick(v: View?) {
        // Matches the clicked view by comparing it with each registered view in turn.
        if (v == findViewById<TextView>(R.id.cancel_submit)) {
            val flag = findViewById<CheckBox>(R.id.protocol_CheckBox).isChecked
            if (flag) {
                submitCancel()
            } else {
                // Shown instead of submitting; its only button just dismisses the dialog.
                BaseDialog.Builder(getContext())
                        .setTitle("提示")
                        .setMessage("您需要同意了盒子空间退款协议才可申请退款哦~")
                        .setRightTextColor(resources.getColor(R.color.TextRed))
                        .setRightButton("我知道了", DismissListener)
                        .create()
            }
        } else if (v == findViewById<TextView>(R.id.cancel_protocol)) {
            ARouter.getInstance().build("/activity/web").withString("web_url", "https://www.rental.example/#/hybridapph5/userservicesagreement").navigation()
        } else if (v == findViewById<TextView>(R.id.connect_service)) {
            AppChannel.callService(this)
        }
    }


    fun submitCancel() {
        val reportJson = JSONObject()
        reportJson.put("user_id", UserSession.userId)
        reportJson.put("reservation_no", reservationNo)
        // The reason and the typed text are joined with no separator; "Plans changed" plus "late"
        // is sent as "Plans changedlate".
        reportJson.put("detail", cancelReason + findViewById<EditText>(R.id.et_text).text.toString())

        ApiClient.getInstance().createService(ApiService::class.java)
                .cancelReservation(ApiClient.JsonBodies.createBody(reportJson.toString()))
                .subscribe(object : ApiCallback<JsonObject>() {
                    override fun onSuccess(response: JsonObject) {
                        BaseDialog.Builder(this@CancleOrderActivity.getContext())
                                .setTitle("提交成功")
                                .setMessage("取消订单审核结果将于24小时内已短信形式通知\n如有问题请联系客服" + resources.getString(R.string.app_name) + "?")
                                .setRightButton("返回订单", object : DialogInterface.OnClickListener {
                                    override fun onClick(dailog: DialogInterface, which: Int) {
                                        // Opens the main screen on tab index 1, then dismisses the
                                        // dialog and finishes this screen so it leaves the back
                                        // stack.
                                        ARouter.getInstance().build("/index/main").withInt("indexTab", 1).navigation()
                                        dailog.dismiss()
                                        finish()
                                    }
                                })
                                .create()
                    }

                    // A failed submit is only logged; no dialog appears and the screen stays open,
                    // so the user can submit again.
                    override fun onError(e: Throwable) {
                        Log.d("http error", "throwable==" + e)
                    }


                })
    }
}
