/*
 * Implements the account tab, which switches between a logged-in and a logged-out layout depending
 * on whether UserSession.userId is empty. Each onResume calls refreshLoginState, which sets
 * visibility and, when a user id exists, calls loadUserProfile. That request copies the profile
 * into UserSession, updates the avatar, coupon badge, message dot and VIP tag, and ends in
 * showUserLabels, which reads only UserSession. All clicks reach one onClick that matches the view
 * by id and routes with ARouter, sending entries that need an account to login when no user id
 * exists.
 */
package net.alrozo.spacebox.index.fragments

import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.congmingzufang.spacebox.R
import net.alrozo.spacebox.BaseFragment
import net.alrozo.spacebox.ResourceIds
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.data.UserData
import net.alrozo.spacebox.event.AppEvent
import net.alrozo.spacebox.helper.AppChannel
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.image.loadCircleResource
import net.alrozo.spacebox.image.loadCircleUrl
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import net.alrozo.spacebox.wecashlibrary.widget.BaseDialog
import net.alrozo.spacebox.wecashlibrary.widget.easyTextView.EasyTextView
import org.greenrobot.eventbus.EventBus

class IndexMineFragment : BaseFragment(), View.OnClickListener {

    /**
     * Stateless singleton that only dismisses its dialog; onClick uses it as the cancel button of
     * the logout confirmation.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    companion object Factory {
        /**
         * Takes no arguments and sets no state; all content comes from UserSession once the view
         * exists.
         */
        fun create(): IndexMineFragment = IndexMineFragment()
    }

    override val layoutId: Int
        get() = R.layout.fragment_mine

    /**
     * Registers this fragment as the one listener for thirteen views, so each id here needs a
     * matching branch in onClick or its click does nothing; view!! requires the fragment's view to
     * exist already.
     */
    override fun initView() {
        view!!.findViewById<ImageView>(ResourceIds.Id.head_portrait).setOnClickListener(this)
        view!!.findViewById<TextView>(ResourceIds.Id.bt_login).setOnClickListener(this)
        view!!.findViewById<TextView>(ResourceIds.Id.bt_logout).setOnClickListener(this)
        view!!.findViewById<TextView>(ResourceIds.Id.tv_about).setOnClickListener(this)
        view!!.findViewById<TextView>(ResourceIds.Id.tv_contact_service).setOnClickListener(this)
        view!!.findViewById<TextView>(ResourceIds.Id.tv_discount_center).setOnClickListener(this)
        view!!.findViewById<TextView>(ResourceIds.Id.tv_message).setOnClickListener(this)
        view!!.findViewById<TextView>(ResourceIds.Id.tv_vip).setOnClickListener(this)
        view!!.findViewById<TextView>(ResourceIds.Id.tv_questions).setOnClickListener(this)
        view!!.findViewById<TextView>(ResourceIds.Id.tv_coupon).setOnClickListener(this)
        view!!.findViewById<TextView>(ResourceIds.Id.tv_favor).setOnClickListener(this)
        view!!.findViewById<TextView>(ResourceIds.Id.tv_pledge).setOnClickListener(this)
        view!!.findViewById<TextView>(ResourceIds.Id.tv_invite).setOnClickListener(this)
    }

    /**
     * Runs on every return to the tab, so a login or profile edit made on another screen shows up
     * without an explicit callback.
     */
    override fun onResume() {
        super.onResume()
        refreshLoginState()
    }

    /**
     * 加载用户资料
     */
    fun loadUserProfile() {
        // refreshLoginState only calls it after checking userId is non-empty.
        ApiClient.getInstance().createService(ApiService::class.java).getUserProfile(UserSession.userId).subscribe(this, object : ApiCallback<UserData>() {
            // When basic is null, UserSession keeps its earlier values and only the labels are
            // redrawn, so the avatar, coupon badge, message dot and VIP tag keep whatever they
            // showed before.
            override fun onSuccess(result: UserData) {
                if (result.basic == null)
                    showUserLabels()
                else {
                    // UserSession must be updated before showUserLabels, which reads these fields
                    // rather than the response.
                    UserSession.auditState = result.basic.student_status
                    UserSession.isRealNameVerified = result.basic.is_verified  //是否实名认证
                    UserSession.isVip = result.basic.is_member //是否是会员
                    UserSession.school = result.basic.school
                    UserSession.phoneNum = result.basic.telephone
                    UserSession.userName = result.basic.name
                    UserSession.isStudent = result.basic.is_student //是否是学生
                    // An empty or null avatar_url falls back to the bundled icon, and
                    // UserSession.icon then keeps its previous value.
                    if (!TextUtils.isEmpty(result.basic.avatar_url)) {
                        UserSession.icon = result.basic.avatar_url!!
                        view!!.findViewById<ImageView>(ResourceIds.Id.head_portrait).loadCircleUrl(result.basic.avatar_url)
                    } else view!!.findViewById<ImageView>(ResourceIds.Id.head_portrait).loadCircleResource(R.mipmap.icon)
                    //设置优惠券个数
                    if (result.coupons.count > 0) {
                        // The badge shows the raw count, so 3 coupons displays "3"; a count of 0
                        // or less takes the else branch and hides the badge.
                        ViewUtils.show(view!!.findViewById<EasyTextView>(ResourceIds.Id.tv_coupon_num))
                        view!!.findViewById<EasyTextView>(ResourceIds.Id.tv_coupon_num).text = result.coupons.count.toString()
                    } else {
                        ViewUtils.hide(view!!.findViewById<EasyTextView>(ResourceIds.Id.tv_coupon_num))
                    }

                    // The dot shows only presence, not the number: any notification_count above 0
                    // shows it, and 0 hides it.
                    if (result.notification_count > 0) {
                        ViewUtils.show(view!!.findViewById(ResourceIds.Id.message_dot))
                    } else {
                        ViewUtils.hide(view!!.findViewById(ResourceIds.Id.message_dot))
                    }

                    //是否是会员
                    if (UserSession.isVip)
                        // Non-members get ViewUtils.invisible rather than hide, unlike the coupon
                        // badge and message dot above.
                        ViewUtils.show(view!!.findViewById<TextView>(ResourceIds.Id.tv_vip_tag))
                    else
                        ViewUtils.invisible(view!!.findViewById<TextView>(ResourceIds.Id.tv_vip_tag))

                    showUserLabels()
                }
            }

            // On a failed request the labels come from whatever UserSession already holds, which
            // may be values cached from an earlier load.
            override fun onError(throwable: Throwable) {
                showUserLabels()
            }
        })
    }

    /**
     * Renders from UserSession, not from a response, so it works after success, failure or a null
     * basic alike; the name falls back to phoneNum when userName is empty.
     */
    fun showUserLabels() {
        if (UserSession.isRealNameVerified)
            view!!.findViewById<TextView>(ResourceIds.Id.tv_realName).text = "已认证"
        else
            view!!.findViewById<TextView>(ResourceIds.Id.tv_realName).text = "未认证"

        if (UserSession.isStudent)
            view!!.findViewById<TextView>(ResourceIds.Id.tv_student).text = "学生"
        else
            view!!.findViewById<TextView>(ResourceIds.Id.tv_student).text = "非学生"

        if (TextUtils.isEmpty(UserSession.userName))
            view!!.findViewById<TextView>(ResourceIds.Id.tv_name).text = UserSession.phoneNum
        else
            view!!.findViewById<TextView>(ResourceIds.Id.tv_name).text = UserSession.userName
    }

    /**
     * Both branches show the card and the menu; they differ only in which header is visible and in
     * the logout button, and only the logged-in branch makes a network request.
     */
    fun refreshLoginState() {
        if (!TextUtils.isEmpty(UserSession.userId)) {
            ViewUtils.show(view!!.findViewById(ResourceIds.Id.mine_CardView))
            ViewUtils.show(view!!.findViewById<LinearLayout>(ResourceIds.Id.ll_menu))
            ViewUtils.show(view!!.findViewById<TextView>(ResourceIds.Id.bt_logout))
            ViewUtils.show(view!!.findViewById<RelativeLayout>(ResourceIds.Id.ll_top))
            ViewUtils.hide(view!!.findViewById<RelativeLayout>(ResourceIds.Id.ll_top_login))
            loadUserProfile()
        } else {
            ViewUtils.hide(view!!.findViewById<RelativeLayout>(ResourceIds.Id.ll_top))
            ViewUtils.show(view!!.findViewById(ResourceIds.Id.mine_CardView))
            ViewUtils.show(view!!.findViewById<LinearLayout>(ResourceIds.Id.ll_menu))
            ViewUtils.hide(view!!.findViewById<TextView>(ResourceIds.Id.bt_logout))
            ViewUtils.show(view!!.findViewById<RelativeLayout>(ResourceIds.Id.ll_top_login))
        }
    }

    /**
     * The parameter named view shadows the fragment's own view, which is why each branch compares
     * against this.view; the comparison is by identity against a fresh findViewById on every
     * click.
     */
    override fun onClick(view: View?) {
        if (view === this.view!!.findViewById<View>(ResourceIds.Id.head_portrait)) {             //个人信息
            ARouter.getInstance().build("/activity/user_info").navigation()
        } else if (view === this.view!!.findViewById<View>(ResourceIds.Id.bt_logout)) {      //退出
            // The right button cancels and the left confirms. Inside the confirm handler,
            // UserSession.clear() must run before refreshLoginState so that the empty userId
            // selects the logged-out branch and no profile request starts. The coupon badge and
            // message dot are hidden by hand because the logged-out branch does not touch them,
            // and the scroll view returns to the top before the dialog closes.
            BaseDialog.Builder(context).setTitle("退出登录").setMessage("您确定要退出登录吗?").setRightButton("取消", CancelClickListener).setRightTextColor(resources.getColor(R.color.TextRed)).setLeftButton("确定", DialogInterface.OnClickListener { dialog, which ->
                UserSession.clear()
                refreshLoginState()
                EventBus.getDefault().post(AppEvent.USER_LOGOUT)
                ViewUtils.hide(this.view!!.findViewById<EasyTextView>(ResourceIds.Id.tv_coupon_num))
                ViewUtils.hide(this.view!!.findViewById<TextView>(ResourceIds.Id.message_dot))
                this.view!!.findViewById<ScrollView>(ResourceIds.Id.scroll_view).fullScroll(ScrollView.FOCUS_UP)
                dialog.dismiss()
            }).create()
        } else if (view === this.view!!.findViewById<View>(ResourceIds.Id.bt_login)) {      //登录
            ARouter.getInstance().build("/activity/login").navigation()
        } else if (view === this.view!!.findViewById<View>(ResourceIds.Id.tv_about)) {      //关于
            ARouter.getInstance().build("/activity/about").navigation()
        } else if (view === this.view!!.findViewById<View>(ResourceIds.Id.tv_contact_service)) {      //联系客服
            // activity!! throws if the fragment is no longer attached when the click arrives.
            AppChannel.callService(activity!!)
        } else if (view === this.view!!.findViewById<View>(ResourceIds.Id.tv_discount_center)) {      //领券中心
            // Entries that need an account repeat this check: an empty userId opens login instead
            // of the target screen. Discount center, messages, VIP, coupons, favorites, deposit
            // and invite all follow it, while about, questions and customer service do not.
            if (TextUtils.isEmpty(UserSession.userId)) {
                ARouter.getInstance().build("/activity/login").navigation()
            } else {
                ARouter.getInstance().build("/activity/coupons_center").navigation()
            }
        } else if (view === this.view!!.findViewById<View>(ResourceIds.Id.tv_message)) {      //消息中心
            if (TextUtils.isEmpty(UserSession.userId)) {
                ARouter.getInstance().build("/activity/login").navigation()
            } else {
                ARouter.getInstance().build("/activity/message").navigation()
            }
        } else if (view === this.view!!.findViewById<View>(ResourceIds.Id.tv_vip)) {      //vip会员
            if (TextUtils.isEmpty(UserSession.userId)) {
                ARouter.getInstance().build("/activity/login").navigation()
            } else {
                ARouter.getInstance().build("/activity/vip").navigation()
            }
        } else if (view === this.view!!.findViewById<View>(ResourceIds.Id.tv_questions)) {      //常见问题
            // Opens the shared web screen and passes the page address as the web_url string extra;
            // it needs no login.
            ARouter.getInstance().build("/activity/web").withString("web_url", "https://www.service.example/#/hybridapph5/commonproblem").navigation()
        } else if (view === this.view!!.findViewById<View>(ResourceIds.Id.tv_coupon)) {      //我的优惠券
            if (TextUtils.isEmpty(UserSession.userId)) {
                ARouter.getInstance().build("/activity/login").navigation()
            } else {
                ARouter.getInstance().build("/activity/mine_coupons").navigation()
            }
        } else if (view === this.view!!.findViewById<View>(ResourceIds.Id.tv_favor)) {      //我的收藏
            if (TextUtils.isEmpty(UserSession.userId)) {
                ARouter.getInstance().build("/activity/login").navigation()
            } else {
                ARouter.getInstance().build("/activity/mine_favor").navigation()
            }
        } else if (view === this.view!!.findViewById<View>(ResourceIds.Id.tv_pledge)) {      //押金查询
            // The deposit page follows the same login guard as the other account-only entries.
            if (TextUtils.isEmpty(UserSession.userId)) {
                ARouter.getInstance().build("/activity/login").navigation()
            } else {
                ARouter.getInstance().build("/activity/deposit").navigation()
            }
        } else if (view === this.view!!.findViewById<View>(ResourceIds.Id.tv_invite)) {      //邀请有礼
            // The invite entry is the last branch; a click on any view not matched above does
            // nothing.
            if (TextUtils.isEmpty(UserSession.userId)) {
                ARouter.getInstance().build("/activity/login").navigation()
            } else {
                ARouter.getInstance().build("/activity/share").navigation()
            }
        }
    }

}
