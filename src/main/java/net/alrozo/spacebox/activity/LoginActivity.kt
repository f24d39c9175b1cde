/*
 * Signs a user in with a phone number and an SMS verification code, with an optional invitation
 * code. Every tap goes through one onClick, which sends the code, logs in, opens the agreement
 * page, or opens a picker screen whose result comes back through onActivityResult into investCode.
 * Logging in posts the form and the campus location, fills UserSession from the reply, broadcasts
 * USER_LOGIN on EventBus, then fetches the profile to refresh the session before finishing.
 * initViews must run in onCreate before any click or onDestroy can touch the timer.
 */
package net.alrozo.spacebox.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.congmingzufang.spacebox.R

import kotlinx.android.synthetic.main.activity_login.*

import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.InputUtils
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.config.CampusConfig
import net.alrozo.spacebox.data.LoginData
import net.alrozo.spacebox.data.UserData
import net.alrozo.spacebox.event.AppEvent
import net.alrozo.spacebox.helper.CountdownTimer
import net.alrozo.spacebox.helper.PhoneEditText
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.enabled
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * Invitation code returned by the picker screen; an empty string means none, and login then
     * leaves out the invited_by field. It is also handed back to the picker each time it is
     * opened.
     */
    private var investCode = ""
    /**
     * Assigned in initViews during onCreate; onDestroy relies on that to call stop().
     */
    private lateinit var secondsTimer: CountdownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(true)
        // The layout must be set before initViews, because initViews reaches its views through
        // synthetic properties bound to activity_login.
        setContentView(R.layout.activity_login)
        initViews()
    }

    /**
     * All five clickable views share this activity as their listener, so onClick must tell them
     * apart by identity.
     */
    private fun initViews() {

        img_back.setOnClickListener(this)
        tv_protocol.setOnClickListener(this)
        get_sms_code.setOnClickListener(this)
        btn_login.setOnClickListener(this)
        go_investCode.setOnClickListener(this)

        phoneNum.clearFocus()

        // The countdown is tied to the SMS button, with a running label holding a %1$s placeholder
        // and a separate resting label.
        secondsTimer = InputUtils.createCountdown(get_sms_code, "%1\$s秒后重试", "获取验证码")

        phoneNum.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                       count: Int) {
                // the SMS button is only usable once the phone field holds at least 13 characters
                get_sms_code.enabled = s != null && s.length >= 13
            }
        })
    }

    /**
     * Views are matched by reference (===); a null or unmatched view falls through every branch
     * and nothing happens.
     */
    override fun onClick(v: View?) {

        if (v === tv_protocol) {
            ARouter.getInstance().build("/activity/web").withString("web_url",
                    "https://www.app.example/#/hybridapph5/userservicesagreement").navigation()
        } else if (v === get_sms_code) {

            sendSmsCode()

        } else if (v === btn_login) {
            login()
        } else if (v === go_investCode) {

            // Started with request code 100, which onActivityResult matches to read the chosen
            // code back.
            ARouter.getInstance().build("/activity/investcode").withString("invest_code",
                    investCode).navigation(this, 100)

        } else if (v === img_back) {
            finish()
        }

    }


    /**
     * Only a phone that passes InputUtils.validate is sent, as {"telephone": phone}; the countdown
     * starts only after a successful reply, so a failed request leaves the button usable, and
     * onError just logs.
     */
    private fun sendSmsCode() {

        if (InputUtils.validate("phone", phoneNum.phoneText)) {

            val params = JSONObject()
            params.put("telephone", phoneNum.phoneText)

            val apiService = ApiClient.getInstance().createService(
                    ApiService::class.java)

            val body = ApiClient.JsonBodies.createBody(params.toString())
            apiService.sendSms(body).subscribe(
                    object : ApiCallback<JsonObject>() {
                        override fun onSuccess(result: JsonObject) {
                            Log.d("http success", "result==" + result.toString())

                            secondsTimer.start()
                            // The Gson reply is turned back into text and parsed as an org.json
                            // object so its msg field can be shown.
                            val obj = JSONObject(result.toString())

                            Toast.makeText(getContext(), "" +
                                    obj.get("msg").toString(), Toast.LENGTH_LONG).show()
                        }

                        override fun onError(throwable: Throwable) {
                            Log.d("http error", "throwable==" + throwable)
                        }
                    })
        } else {
            Toast.makeText(this, "手机号或验证码输入不合法", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Both the phone and the verification code must pass validation before any request is made;
     * otherwise only a toast is shown.
     */
    private fun login() {

        if (InputUtils.validate("phone", phoneNum.phoneText) && InputUtils.validate("verificationCode",
                        verifyCode.text.toString())) {
            val params = JSONObject()
            // JSONObject.put declares JSONException, so the puts are wrapped; if one fails, the
            // trace is printed and whatever was filled so far is still sent.
            try {
                params.put("telephone", phoneNum.phoneText)
                if (investCode != "") {
                    params.put("invited_by", investCode)
                }
                params.put("sms_verification_code", verifyCode.text.toString())
                // Location and address are whatever CampusConfig holds at the moment of the tap.
                params.put("longitude", CampusConfig.coordinate.longitude)
                params.put("latitude", CampusConfig.coordinate.latitude)
                params.put("address", CampusConfig.address)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val apiService = ApiClient.getInstance().createService(
                    ApiService::class.java)
            val body = ApiClient.JsonBodies.createBody(params.toString())
            apiService.login(body).subscribe(object : ApiCallback<LoginData>() {
                override fun onSuccess(result: LoginData) {
                    // A false status means the server refused the login; its msg is shown and the
                    // screen stays open.
                    if (result.status) {

                        UserSession.userId = result.user_id
                        UserSession.isRealNameVerified = result.is_realname
                        UserSession.isStudent = result.is_student
                        UserSession.phoneNum = phoneNum.phoneText
                        // The event is posted before the profile request, so subscribers first see
                        // the id and flags from the login reply.
                        EventBus.getDefault().post(AppEvent.USER_LOGIN)


                        // This profile call overwrites isRealNameVerified, isStudent and phoneNum,
                        // which were just set from the login response, with the server's profile
                        // values.
                        ApiClient.getInstance().createService(ApiService::class.java)
                                .getUserProfile(result.user_id).subscribe(
                                object : ApiCallback<UserData>() {
                                    override fun onSuccess(result: UserData) {

                                        val basic = result.basic
                                        // The session is refreshed and the screen closed only when
                                        // the profile has a basic section; with a null basic the
                                        // activity stays open.
                                        if (basic != null) {
                                            UserSession.auditState = basic.student_status
                                            UserSession.isRealNameVerified = basic.is_verified
                                            UserSession.isVip = basic.is_member
                                            UserSession.school = basic.school
                                            UserSession.phoneNum = basic.telephone
                                            UserSession.userName = basic.name
                                            UserSession.isStudent = basic.is_student
                                            // TextUtils.isEmpty is true for null, so the !! below
                                            // runs only on a non-null, non-empty URL; otherwise
                                            // the stored icon is kept.
                                            if (!TextUtils.isEmpty(basic.avatar_url)) {
                                                UserSession.icon = basic.avatar_url!!
                                            }

                                            finish()
                                        }
                                    }

                                    // A failed profile request only logs, so the session keeps the
                                    // values from the login reply and the screen stays open.
                                    override fun onError(throwable: Throwable) {
                                        Log.d("http error", "throwable==" + throwable)
                                    }
                                })

                    } else {
                        Toast.makeText(getContext(), result.msg, Toast.LENGTH_LONG).show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    Log.d("http error", "throwable==" + throwable)
                }
            })

        } else {
            Toast.makeText(getContext(), "手机号或验证码输入不合法 ", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only request code 100 is handled and resultCode is not checked, so returning with no data
     * (data null) resets investCode to "" and the label back to its default text.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            100 -> {
                investCode = data?.getStringExtra("invest_code") ?: ""

                if (!TextUtils.isEmpty(investCode)) {
                    go_investCode.setText("邀请码:" + investCode)
                    val textPaint = go_investCode.paint
                    // Assigning flags replaces every paint flag with the underline alone;
                    // anti-aliasing is turned back on right after, and both branches keep the same
                    // styling.
                    textPaint.flags = Paint.UNDERLINE_TEXT_FLAG
                    textPaint.isAntiAlias = true
                } else {

                    go_investCode.setText("我有邀请码")
                    val textPaint = go_investCode.paint
                    textPaint.flags = Paint.UNDERLINE_TEXT_FLAG
                    textPaint.isAntiAlias = true
                }
            }
        }
    }

    override fun onDestroy() {
        secondsTimer.stop()
        super.onDestroy()
    }
}
