/*
 * Shows the user's profile from UserSession: avatar, display name, phone, real-name status and
 * student verification status. initView sets all of these and runs again whenever a
 * SelectedPosition event with position 0 or 1 arrives on the main thread. This way a change made
 * elsewhere, such as StudentAuthActivity posting position 1, is reflected here. EventBus
 * registration in onCreate is paired with unregistration in onDestroy. The student row leads to
 * student verification only after real-name verification.
 */
package net.alrozo.spacebox.activity

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.congmingzufang.spacebox.R
import kotlinx.android.synthetic.main.activity_mine_user_info.*
import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.event.SelectedPosition
import net.alrozo.spacebox.image.loadCircleResource
import net.alrozo.spacebox.image.loadCircleUrl
import net.alrozo.spacebox.user.UserSession
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserInfoActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_user_info)
        EventBus.getDefault().register(this)
        initView()
    }

    fun initView() {
        titleBar.setTitleText("编辑资料")
        // Without an icon URL the bundled mipmap icon is shown, also cropped to a circle.
        if (!TextUtils.isEmpty(UserSession.icon)) {
            img_head.loadCircleUrl(UserSession.icon)
        } else {
            img_head.loadCircleResource(R.mipmap.icon)
        }
        // Falls back to the phone number when no user name is set.
        if (!TextUtils.isEmpty(UserSession.userName)) {
            tv_name.text = UserSession.userName
        } else {
            tv_name.text = UserSession.phoneNum
        }
        // When the phone number is empty, tv_phone keeps whatever text it already had.
        if (!TextUtils.isEmpty(UserSession.phoneNum)) {
            tv_phone.text = UserSession.phoneNum
        }
        val realName = UserSession.isRealNameVerified
        // Verified users get grey text and no click handler; unverified users get blue text and
        // can open real-name verification.
        if (realName) {
            tv_realname.text = "已认证"
            tv_realname.setTextColor(context.resources.getColor(R.color.TextHint))
            tv_realname.setOnClickListener(null)
        } else {
            tv_realname.text = "未认证"
            tv_realname.setTextColor(context.resources.getColor(R.color.TextBlue))
            tv_realname.setOnClickListener(this)
        }
        // setOnClickListener also makes the view clickable, so updateAuthStatus must run
        // afterwards for its isClickable value to take effect.
        tv_student.setOnClickListener(this)
        updateAuthStatus(UserSession.auditState)
    }

    override fun onClick(v: View?) {
        if (v == tv_realname) {
            ARouter.getInstance().build("/auth/realName").navigation()
        } else if (v == tv_student) {
            // A second gate on top of isClickable: even a clickable student row is refused until
            // real-name verification is done.
            if (UserSession.isRealNameVerified) {
                ARouter.getInstance().build("/auth/student").navigation()
            } else {
                Toast.makeText(context, "请先进行实名认证", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Status 0 and 3 let the user start or retry student verification. 1, 2 and 4 are shown but
     * not clickable. Any other value gets transparent text.
     */
    private fun updateAuthStatus(status: Int) {
        var text: String
        val color: Int
        var isAuth = false
        when (status) {
            2 -> {
                // Approved state shows the school name that StudentAuthActivity saved into
                // UserSession.
                text = UserSession.school
                color = Color.parseColor("#a9a9a9")
            }

            0 -> {
                text = "验证立享学生价"
                color = Color.parseColor("#78B7DF")
                isAuth = true
            }
            1 -> {
                text = "学生证审核中"
                color = Color.parseColor("#a9a9a9")
            }
            3 -> {
                text = "再次学生认证"
                color = Color.parseColor("#78B7DF")
                isAuth = true
            }
            4 -> {
                text = "学生认证失败"
                color = Color.parseColor("#a9a9a9")
            }
            else -> {
                text = "验证立享学生价"
                color = Color.TRANSPARENT
            }
        }
        tv_student.text = text
        tv_student.setTextColor(color)
        tv_student.isClickable = isAuth
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: SelectedPosition) {
        val position = event.position
        // Positions 0 and 1 both rebuild the whole view from UserSession; any other position is
        // ignored.
        when (position) {
            0 -> {
                initView()
            }
            1 -> initView()
            else -> {
            }
        }
    }
}
