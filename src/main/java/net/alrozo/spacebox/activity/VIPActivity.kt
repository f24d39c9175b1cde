/*
 * Shows the membership page: which layout appears is decided by the session's VIP flag, and the
 * page content comes from a VIP info request. onCreate reads the "vipClose" extra, registers with
 * EventBus and starts the first load. loadVipInfo fills either the member profile with its
 * validity date, or a list of purchase rows whose buttons check login and real-name status before
 * ordering a membership. The rights list and the numbered explanations are rebuilt in both cases.
 * A payment result of type 4 either closes the page or marks the user as VIP and reloads, and a
 * login event also reloads.
 */
package net.alrozo.spacebox.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.congmingzufang.spacebox.R

import kotlinx.android.synthetic.main.activity_mine_vip.*

import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.data.PayDepositData
import net.alrozo.spacebox.data.VipData
import net.alrozo.spacebox.event.AppEvent
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.image.loadCircleResource
import net.alrozo.spacebox.image.loadUrl
import net.alrozo.spacebox.pay.PayHandlerFactory
import net.alrozo.spacebox.pay.PayResultEvent
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.util.SystemInfo
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import net.alrozo.spacebox.wecashlibrary.widget.BaseDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.layoutInflater
import org.json.JSONObject

class VIPActivity : BaseActivity() {

    /**
     * Read from the "vipClose" extra, defaulting to false; in onMessage it decides whether a type
     * 4 payment result finishes the activity or refreshes the page.
     */
    private var closeOnFinish: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(true)
        setContentView(R.layout.activity_mine_vip)

        closeOnFinish = intent.getBooleanExtra("vipClose",false)

        // Registered before the first load starts and unregistered in onDestroy; the two
        // @Subscribe methods receive events only between these calls.
        EventBus.getDefault().register(this)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops EventBus from holding the destroyed activity and delivering events
        // to views that are gone.
        EventBus.getDefault().unregister(this)
    }

    // Sets up the back button and loads the page data
    private fun initViews() {
        // tv_left acts as the back button.
        tv_left.setOnClickListener { finish() }
        loadVipInfo()
    }

    // Loads the VIP info and fills in the page
    fun loadVipInfo() {
        // JSONObject.NULL keeps the "user_id" key in the body with a JSON null value when there is
        // no user id, so the key is always sent.
        val jsonparam = JSONObject()
        if (!TextUtils.isEmpty(UserSession.userId)) {
            jsonparam.put("user_id", UserSession.userId)
        } else {
            jsonparam.put("user_id", JSONObject.NULL)
        }
        val service = ApiClient.getInstance().createService(ApiService::class.java)
        // Called from initViews, after a type 4 payment result and after login; each call sends a
        // new request, and the containers are cleared on success so repeated loads rebuild the
        // views rather than add to them.
        service.getVipInfo(ApiClient.JsonBodies.createBody(jsonparam.toString()))
                .subscribe(object : ApiCallback<VipData>() {
                    override fun onSuccess(result: VipData) {
                        // The branch comes from UserSession.isVip, not from the response; the
                        // response supplies valid_date for members and category for non-members.
                        if (UserSession.isVip) {
                            ViewUtils.show(rl_is_member)
                            ViewUtils.hide(img_not_member)
                            ViewUtils.hide(ll_category)

                            //显示用户信息
                            icon.loadCircleResource(R.mipmap.icon)
                            // The display name falls back to the phone number when userName is
                            // null or empty.
                            if (!TextUtils.isEmpty(UserSession.userName)) {
                                user_name.text = UserSession.userName
                            } else {
                                user_name.text = UserSession.phoneNum
                            }
                            // The verification and student labels come from session flags, not
                            // from the response.
                            if (UserSession.isRealNameVerified) {
                                tv_realName.text = "已认证"
                            } else {
                                tv_realName.text = "未认证"
                            }

                            if (UserSession.isStudent) {
                                tv_student.text = "学生"
                            } else {
                                tv_student.text = "非学生"
                            }

                            vip_duration.text = "会员有效期" + result.data.valid_date
                        } else {
                            ViewUtils.show(img_not_member)
                            ViewUtils.hide(rl_is_member)

                            //显示活动
                            ViewUtils.show(ll_category)
                            // Cleared first so that a reload does not duplicate the purchase rows.
                            ll_category.removeAllViews()
                            // One row is inflated per category; an empty list leaves the section
                            // visible but empty.
                            for (i in result.data.category.indices) {
                                // The row is inflated with no parent, so its layout params are set
                                // below: full width, 60dp high, with a 15dp bottom margin,
                                // converted to pixels by SystemInfo.dipToPx.
                                val view = context.layoutInflater.inflate(R.layout.item_mine_vip_category, null)
                                val price = view.findViewById<TextView>(R.id.vip_price)
                                val time = view.findViewById<TextView>(R.id.vip_time)
                                val join_member = view.findViewById<TextView>(R.id.join_member)

                                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SystemInfo.dipToPx(context, 60))
                                params.setMargins(0, 0, 0, SystemInfo.dipToPx(context, 15))
                                view.layoutParams = params

                                // For example, a price of 30 with duration "月" shows "30元" and
                                // "/月".
                                price.text = result.data.category[i].price.toString() + "元"
                                time.text = "/" + result.data.category[i].duration
                                // There are three outcomes: no user id routes to /activity/login;
                                // a user who is not real-name verified gets a dialog built whose
                                // right button routes to /auth/realName; otherwise a membership
                                // order is placed.
                                join_member.setOnClickListener {
                                    //下单
                                    if (!TextUtils.isEmpty(UserSession.userId)) {
                                        if (UserSession.isRealNameVerified) {
                                            // The order body holds user_id, category 1 and
                                            // platform "WECHAT_APP"; this jsonparam and service
                                            // shadow the outer ones.
                                            val jsonparam = JSONObject()
                                            jsonparam.put("user_id", UserSession.userId)
                                            jsonparam.put("category", 1)
                                            jsonparam.put("platform", "WECHAT_APP")
                                            val service = ApiClient.getInstance().createService(ApiService::class.java)
                                            service.payMember(ApiClient.JsonBodies.createBody(jsonparam.toString()))
                                                    .subscribe(this@VIPActivity,object : ApiCallback<PayDepositData>() {
                                                        override fun onSuccess(response: PayDepositData) {
                                                            if (response.status) {
                                                                // The order data goes to the "wx" handler together
                                                                // with PayResultEvent(4, ""), the type that
                                                                // onMessage reacts to; the !! turns a null from the
                                                                // factory into a NullPointerException.
                                                                PayHandlerFactory.create(this@VIPActivity,"wx")!!.pay(response.data, PayResultEvent(4, ""))
                                                            } else {
                                                                // When status is false, the server's msg is shown as
                                                                // a long toast.
                                                                Toast.makeText(context, response.msg, Toast.LENGTH_LONG).show()
                                                            }
                                                        }

                                                        override fun onError(throwable: Throwable) {
                                                            // Order errors are only logged, and the page stays
                                                            // as it is.
                                                            Log.d("http error", "throwable==" + throwable)
                                                        }
                                                    })
                                        } else {
                                            BaseDialog.Builder(context)
                                                    .setTitle("提示")
                                                    .setMessage("完成实名认证才可以下单，请先完成实名认证")
                                                    .setRightButton("确定") { dialog, which ->
                                                        ARouter.getInstance().build("/auth/realName").navigation()
                                                    }
                                                    .setRightTextColor(resources.getColor(R.color.TextRed))
                                                    .setLeftButton("取消") { dialog, which -> dialog.dismiss() }
                                                    .create()
                                        }
                                    } else {
                                        ARouter.getInstance().build("/activity/login").navigation()
                                    }
                                }
                                ll_category.addView(view)
                            }
                        }

                        // Rights are rebuilt in both branches; clearing first stops a reload from
                        // duplicating them.
                        ll_rights.removeAllViews()
                        for (i in result.data.rights.indices) {
                            val view = context.layoutInflater.inflate(R.layout.item_mine_vip_right, null)
                            val img_vip_right = view.findViewById<ImageView>(R.id.img_vip_right)
                            val tv_vip_right = view.findViewById<TextView>(R.id.tv_vip_right)
                            // Each rights row wraps its content, has a 15dp bottom margin and
                            // loads its icon from the item's img URL.
                            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            params.setMargins(0, 0, 0, SystemInfo.dipToPx(context, 15))
                            view.layoutParams = params
                            img_vip_right.loadUrl(result.data.rights[i].img)
                            tv_vip_right.text = result.data.rights[i].text
                            ll_rights.addView(view)
                        }

                        // The explanations are numbered from 1, with "、" after each number and a
                        // newline after each entry, e.g. ["A","B"] gives "1、A\n2、B\n"; an empty
                        // list gives empty text.
                        var explanationText = ""
                        for (i in result.data.explanations.indices) {
                            explanationText += (i + 1).toString() + "、" + result.data.explanations[i] + "\n"
                        }
                        vip_define.text = explanationText

                    }

                    // A failed fetch is only logged, so whatever views were there before remain.
                    override fun onError(throwable: Throwable) {
                        Log.d("http error", "throwable==" + throwable)
                    }
                })
    }

    /**
     * MAIN thread mode delivers the event on the main thread, so the view updates here work
     * whichever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: PayResultEvent) {
        // Only result type 4 is handled; isVip is set locally before the reload so that
        // loadVipInfo takes the member branch.
        when (event.resultType) {
            4 -> if(closeOnFinish){
                finish()
            }else{
                UserSession.isVip = true
                loadVipInfo()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: AppEvent) {
        when (event) {
            // Reloading after login sends the now-set user_id; all other AppEvent values are
            // ignored.
            AppEvent.USER_LOGIN -> loadVipInfo()
            else -> {
            }
        }
    }

}
