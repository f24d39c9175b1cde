/*
 * Each test drives real activities under Robolectric against the StubServer that Backend runs
 * in-process, then checks both the screens and the server's state. Screens opened through open
 * have their controllers recorded, so closeScreens can tear them down. Only tests that assert
 * events register listener on the default EventBus. newUser adds per-test users so seed users keep
 * their state, and started maps each started activity back to its route.
 */
package net.alrozo.spacebox

import android.app.Activity
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.congmingzufang.spacebox.R
import net.alrozo.spacebox.activity.InvestcodeActivity
import net.alrozo.spacebox.activity.LoginActivity
import net.alrozo.spacebox.activity.RealNameAuthActivity
import net.alrozo.spacebox.activity.StudentAuthActivity
import net.alrozo.spacebox.activity.UserInfoActivity
import net.alrozo.spacebox.event.AppEvent
import net.alrozo.spacebox.helper.SPHelper
import net.alrozo.spacebox.event.SelectedPosition
import net.alrozo.spacebox.index.IndexActivity
import net.alrozo.spacebox.index.fragments.IndexMineFragment
import net.alrozo.spacebox.server.User
import net.alrozo.spacebox.user.UserSession
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import net.alrozo.takephotoSdk.SDKCameraSurfaceView
import net.alrozo.takephotoSdk.SDKTakePhotoActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Log in, Mine tab, profile, real-name and student verification, its photo taken with the camera. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * Every controller built through open, so closeScreens can destroy each screen and its
     * EventBus subscribers after the test.
     */
    private val opened = ArrayList<ActivityController<*>>()
    private val listener = Events()
    private val events get() = listener.seen

    /**
     * Collects every AppEvent posted on the default bus while registered, in order, so a test can
     * assert the exact sequence.
     */
    class Events {
        val seen = ArrayList<AppEvent>()

        @Subscribe
        fun on(event: AppEvent) {
            seen += event
        }
    }

    @Before
    fun freshSession() {
        // Runs before every test so each one starts logged out, with ARouter bound to this test's
        // Application; tests call start again only to get the server.
        Backend.start()
    }

    @After
    fun closeScreens() {
        // The default EventBus outlives a test: unregister the screens' subscribers.
        opened.forEach { it.pause().stop().destroy() }
        // Only some tests register the listener, so registration is checked first.
        if (EventBus.getDefault().isRegistered(listener)) EventBus.getDefault().unregister(listener)
    }

    @Test
    fun smsLoginWithInviteCodeFillsTheSession() {
        // The !! needs the in-process server, which is null when spacebox.api.url was set outside
        // the test.
        val server = Backend.start()!!
        // By newUser's pattern its invite code is SB20154, the code typed on the invite screen
        // below.
        val inviter = newUser("20154")
        // Registered before the login screen opens so the login event cannot be missed.
        EventBus.getDefault().register(listener)
        val login = open(LoginActivity::class.java)
        val phone = login.view<EditText>(R.id.phoneNum)
        val getCode = login.view<TextView>(R.id.get_sms_code)
        "1370013700".forEach { phone.text.append(it) }
        // Digits are appended one at a time so the field's formatting runs on each. Ten digits
        // give the 3-4-3 grouping with the code button still disabled; the eleventh completes the
        // number and enables it.
        assertEquals("137 0013 700", phone.text.toString())
        assertFalse(getCode.isEnabled)
        phone.text.append("0")
        assertEquals("137 0013 7000", phone.text.toString())
        assertTrue(getCode.isEnabled)

        getCode.performClick()
        assertTrue(Backend.waitFor { ShadowToast.getTextOfLatestToast() == "验证码已发送" })
        assertEquals("60秒后重试", getCode.text.toString())
        assertFalse(getCode.isEnabled)
        // Advancing the main looper's clock by 61 seconds runs the whole 60-second countdown
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("获取验证码", getCode.text.toString())
        assertTrue(getCode.isEnabled)

        // The invite code screen, opened for a result.
        login.view<View>(R.id.go_investCode).performClick()
        // Robolectric records the start instead of launching it; the invite screen is then built
        // from the recorded intent, and its result is delivered back by hand.
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals(100, request.requestCode)
        val invite = open(InvestcodeActivity::class.java, request.intent)
        invite.view<EditText>(R.id.et_investCode).setText("SB20154")
        invite.view<View>(R.id.btn_submit).performClick()
        shadowOf(login).receiveResult(request.intent, shadowOf(invite).resultCode, shadowOf(invite).resultIntent)
        assertEquals("邀请码:SB20154", login.view<TextView>(R.id.go_investCode).text.toString())

        val code = server.smsCode("13700137000")!!
        val verify = login.view<EditText>(R.id.verifyCode)
        // A wrong code that is sure to differ from the real one: 222222 if the real code is
        // 111111, otherwise 111111.
        verify.setText(if (code == "111111") "222222" else "111111")
        login.view<View>(R.id.btn_login).performClick()
        assertTrue(Backend.waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" })
        assertFalse(UserSession.isLoggedIn)

        verify.setText(code)
        login.view<View>(R.id.btn_login).performClick()
        // A successful login closes the screen, which marks the moment the session has been
        // filled.
        assertTrue(Backend.waitFor { login.isFinishing })
        val user = server.state.users.values.single { it.telephone == "13700137000" }
        assertEquals(user.id, UserSession.userId)
        assertEquals("13700137000", UserSession.phoneNum)
        assertEquals(inviter.id, user.invitedBy)
        assertEquals(listOf(AppEvent.USER_LOGIN), events)
    }

    @Test
    fun mineTabShowsTheProfileGatesTheMenuAndLogsOut() {
        val server = Backend.start()!!
        // Seed user 10001, whose profile, coupons and flags come from the server's seed data.
        UserSession.userId = "10001"
        EventBus.getDefault().register(listener)
        val index = open(IndexActivity::class.java)
        index.view<View>(R.id.index_Img_Mine).performClick()
        // Lets the fragment transaction started by the tab click commit before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val root = index.supportFragmentManager.fragments.filterIsInstance<IndexMineFragment>().single().requireView()
        assertTrue(Backend.waitFor { root.view<TextView>(R.id.tv_name).text.toString() == "张三" })
        // The expected count comes from the server's own rule, so the test follows the seed
        // coupons rather than a fixed number.
        val coupons = server.state.usableCoupons(server.state.users["10001"]!!).size
        assertEquals(coupons.toString(), root.view<TextView>(R.id.tv_coupon_num).text.toString())
        assertTrue(Backend.texts(root).containsAll(listOf("已认证", "学生", "VIP")))
        assertTrue(root.view<View>(R.id.message_dot).isShown)
        assertTrue(UserSession.isVip)
        root.view<View>(R.id.tv_vip).performClick()
        assertEquals("/activity/vip", started())

        root.view<View>(R.id.bt_logout).performClick()
        // The confirmation dialog's button is found by its label and tapped.
        ShadowDialog.getLatestDialog().window!!.decorView.find { it is TextView && it.text.toString() == "确定" }!!.performClick()
        assertFalse(UserSession.isLoggedIn)
        assertEquals(listOf(AppEvent.USER_LOGOUT), events)
        // Started again, the app holds nothing of the user who logged out.
        UserSession.loadPreferences(RuntimeEnvironment.getApplication())
        assertEquals(listOf("", ""), listOf(UserSession.userName, UserSession.school))
        assertTrue(root.view<View>(R.id.ll_top_login).isShown)
        assertFalse(root.view<View>(R.id.bt_logout).isShown)
        // Once logged out, a coupon tap routes to the login screen instead.
        root.view<View>(R.id.tv_coupon).performClick()
        assertEquals("/activity/login", started())
    }

    @Test
    fun profileShowsTheSessionAndTheStudentLabelByAuditState() {
        Backend.start()
        // A fresh user with no real name or student status, so every label starts unverified.
        newUser("20150")
        UserSession.userId = "20150"
        UserSession.phoneNum = "13720150000"
        // The school stored by an earlier run is read back as the app starts.
        SPHelper.obtain(RuntimeEnvironment.getApplication()).put("user_school", "北京大学")
        UserSession.loadPreferences(RuntimeEnvironment.getApplication())
        val info = open(UserInfoActivity::class.java)
        val student = info.view<TextView>(R.id.tv_student)
        // With no user name in the session, tv_name shows the phone number too.
        assertEquals(listOf("13720150000", "13720150000", "未认证", "验证立享学生价"),
                listOf(R.id.tv_name, R.id.tv_phone, R.id.tv_realname, R.id.tv_student).map { info.view<TextView>(it).text.toString() })
        // Student verification is gated on real-name verification, which this session does not
        // have yet.
        student.performClick()
        assertEquals("请先进行实名认证", ShadowToast.getTextOfLatestToast())
        info.view<View>(R.id.tv_realname).performClick()
        assertEquals("/auth/realName", started())

        UserSession.isRealNameVerified = true
        // For each audit state the flag is set and SelectedPosition(1) is posted, which makes the
        // open screen refresh its label. Only state 3 leaves it clickable, and state 2 shows the
        // school read back from preferences.
        val labels = (1..4).map { state ->
            UserSession.auditState = state
            EventBus.getDefault().post(SelectedPosition(1))
            student.text.toString() to student.isClickable
        }
        assertEquals(listOf("学生证审核中" to false, "北京大学" to false, "再次学生认证" to true, "学生认证失败" to false), labels)
        assertEquals("已认证", info.view<TextView>(R.id.tv_realname).text.toString())
    }

    @Test
    fun realNameIsSubmittedAndLeadsToStudentVerification() {
        // The @Before call to Backend.start has already set up the server that newUser writes to.
        val user = newUser("20151")
        UserSession.userId = user.id
        val auth = open(RealNameAuthActivity::class.java)
        submitRealName(auth, "李四", "11010519491231002x")
        assertTrue(Backend.waitFor { auth.isFinishing })
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast())
        assertEquals("/auth/student", started())
        assertTrue(UserSession.isRealNameVerified)
        assertEquals("李四", UserSession.userName)
        assertTrue(user.realname)
        // The lowercase x typed above is stored in upper case on the server.
        assertEquals("11010519491231002X", user.idcard)
    }

    @Test
    fun realNameRejectsABadNameOrIdNumberBeforeSending() {
        val user = newUser("20152")
        UserSession.userId = user.id
        val auth = open(RealNameAuthActivity::class.java)
        // Each pair is submitted on the same open screen and its toast read at once, with no
        // waiting, because the checks run before any request.
        val answers = listOf("Li Si" to "11010519491231002X", "李四" to "110105194912310021",
                "李四" to "1101051949123100", "李四" to "11010519491331002X").map { (name, id) ->
            submitRealName(auth, name, id)
            ShadowToast.getTextOfLatestToast()
        }
        assertEquals(listOf("名字不合法", "身份证号不合法", "身份证号不合法", "身份证号不合法"), answers)
        assertFalse(user.realname)
        assertFalse(auth.isFinishing)
    }

    @Test
    fun studentCardTakenWithTheCameraIsUploadedThenTheSchoolSubmitted() {
        val server = Backend.start()!!
        // realname is set in newUser's setUp block before the user is stored, so the server
        // already sees a real-name verified user.
        val user = newUser("20153") { realname = true }
        UserSession.userId = user.id
        UserSession.isRealNameVerified = true
        val auth = open(StudentAuthActivity::class.java)
        auth.view<EditText>(R.id.schoolEdit).setText("北京大学")
        auth.view<View>(R.id.uploadBtn).performClick()
        assertEquals("请先上传证件照", ShadowToast.getTextOfLatestToast())

        // Robolectric's camera is the device: the preview surface is created and laid out, then the shutter.
        auth.view<View>(R.id.authStudentImage).performClick()
        // The dialog's take-photo entry starts the camera screen for a result, which Robolectric
        // records rather than launches.
        ShadowDialog.getLatestDialog().view<View>(R.id.tv_take_photo).performClick()
        val request = shadowOf(auth).nextStartedActivityForResult
        val camera = Robolectric.buildActivity(SDKTakePhotoActivity::class.java, request.intent).setup().get()
        // The fake holder never fires its callbacks by itself, so each registered callback is
        // called here.
        val holder = shadowOf(camera.view<SDKCameraSurfaceView>(R.id.surfaceView)).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 470)
        // 100 ms of main-looper time lets the camera preview start before the shutter is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        camera.view<View>(R.id.tv_take_photo).performClick()
        assertTrue(camera.isFinishing)
        // The result carries an empty Intent; TakePhotoHelper.handleResult takes a camera photo's
        // bytes from PhotoHolder and does not read data on that path.
        shadowOf(auth).receiveResult(request.intent, shadowOf(camera).resultCode, Intent())
        assertTrue(Backend.waitFor { ShadowToast.getTextOfLatestToast() == "上传成功" })
        // The stored upload keeps a .jpg name, as handleResult gives saved photos.
        assertTrue(server.state.uploads.values.single { it.userId == user.id }.filename.endsWith(".jpg"))

        auth.view<View>(R.id.uploadBtn).performClick()
        assertTrue(Backend.waitFor { auth.isFinishing })
        assertEquals("已提交，学生证审核中", ShadowToast.getTextOfLatestToast())
        // Audit state 1 is the under-review state, whose label the profile test checks.
        assertEquals(1, UserSession.auditState)
        assertEquals("北京大学", UserSession.school)
        assertEquals(1, user.studentStatus)
    }

    /** A user of this test only, so the seed users stay as other tests expect them. */
    private fun newUser(id: String, setUp: User.() -> Unit = {}): User {
        val state = Backend.server!!.state
        // Inserted under the state's lock, and only after setUp has run, so the running server
        // never sees a half-configured user; e.g. id 20154 gets invite code SB20154.
        return synchronized(state) { User(id, "137${id}0000", "SB$id", state.now()).apply(setUp).also { state.users[id] = it } }
    }

    private fun submitRealName(auth: Activity, name: String, id: String) {
        auth.view<EditText>(R.id.realNameEdit).setText(name)
        auth.view<EditText>(R.id.idCardEdit).setText(id)
        auth.view<View>(R.id.uploadBtn).performClick()
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()

    /** The route of the screen opened last, skipping the first-run guide. */
    private fun started(): String {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Drains started activities until one is not the guide. The !! fails the test if none is
        // left, and single requires exactly one route for that class.
        while (true) {
            val name = app.nextStartedActivity!!.component!!.className
            if (!name.endsWith("ActivityGuide")) return SpaceBoxApplication.routes.entries.single { it.value.name == name }.key
        }
    }

    /**
     * The !! turns a missing id into a failure at the lookup itself rather than a later null.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> View.view(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> android.app.Dialog.view(id: Int): T = findViewById<T>(id)!!

    /**
     * Walks depth-first, parent before children, and returns the first match, the same walk as
     * Backend.find.
     */
    private fun View.find(match: (View) -> Boolean): View? = when {
        match(this) -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).find(match) }.firstOrNull()
        else -> null
    }
}
