/*
 * Screen that collects a real name and an 18-character ID number, checks both locally and submits
 * them as a JSON body. If the server reports success, it records the name and verified flag in
 * UserSession, opens the "/auth/student" route, posts SelectedPosition(0) and closes itself.
 * Validation runs entirely before the network call.
 */
package net.alrozo.spacebox.activity

import android.os.Bundle
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.congmingzufang.spacebox.R

import kotlinx.android.synthetic.main.activity_auth_realname.*

import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.data.AuthStatus
import net.alrozo.spacebox.event.SelectedPosition
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient

import org.greenrobot.eventbus.EventBus

import org.json.JSONException
import org.json.JSONObject

class RealNameAuthActivity : BaseActivity() {
    /**
     * Two to twenty characters, each either in the U+4E00–U+9FA5 range or a middle dot; matches()
     * tests the whole string.
     */
    private val nameRegex = "[\\u4E00-\\u9FA5·]{2,20}$"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_realname)
        titleBar.setTitleText("实名认证")
        // The request is sent only when every check passes; otherwise checkInput has already shown
        // a toast.
        uploadBtn.setOnClickListener {
            val name = realNameEdit.text.toString()
            val idCard = idCardEdit.text.toString()
            if (checkInput(name, idCard)) {
                uploadAuth(name, idCard)
            }
        }
    }

    private fun uploadAuth(name: String, idCard: String) {
        val json = JSONObject()
        try {
            json.put("name", name)
            json.put("idcard", idCard)
            // If userId is null, org.json leaves the user_id key out.
            json.put("user_id", UserSession.userId)
        } catch (e: JSONException) {
            e.printStackTrace()

        }
        ApiClient.getInstance().createService(ApiService::class.java).submitRealNameAuth(ApiClient.JsonBodies.createBody(json.toString()))
                .subscribe(this, object : ApiCallback<AuthStatus>() {
                    override fun onSuccess(result: AuthStatus) {
                        // The server's message is shown whether or not status is true.
                        Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show()
                        // The session is updated before navigating and finishing, so the next
                        // screen sees the verified state.
                        if (result.status) {
                            UserSession.userName = name
                            UserSession.isRealNameVerified = true
                            ARouter.getInstance().build("/auth/student").navigation()
                            EventBus.getDefault().post(SelectedPosition(0))
                            finish()
                        }
                    }

                    // Failed requests leave the form as it is, with no message.
                    override fun onError(throwable: Throwable) {

                    }

                })
    }

    /**
     * The checks run in order and stop at the first failure, so only one toast is shown per tap.
     */
    private fun checkInput(name: String, idCard: String): Boolean {
        if (name.isEmpty()) {
            Toast.makeText(context, "请填写名字", Toast.LENGTH_SHORT).show()
            return false
        }
        if (idCard.isEmpty()) {
            Toast.makeText(context, "请填写身份证号", Toast.LENGTH_SHORT).show()
            return false
        }

        if (!name.matches(Regex(nameRegex))) {
            Toast.makeText(context, "名字不合法", Toast.LENGTH_SHORT).show()
            return false
        }
        if (!isValidIdCard(idCard)) {
            Toast.makeText(context, "身份证号不合法", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    // Validates the format and the weighted mod-11 check character of an 18-digit ID number
    private fun isValidIdCard(card: String): Boolean {
        // Only 18-character input passes this check, so only the second, 18-character alternative
        // of the regex can match.
        if (card.length != 18) return false
        // 18-character form: six digits, a four-digit year, a month, a day, three digits, then a
        // digit or X.
        val regex = "^(^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}\$)|(^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[xX])\$)\$"
        if (card.matches(Regex(regex))) {
            val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
            val codes = "10X98765432".toCharArray()
            var sum = 0
            // The regex guarantees these 17 characters are digits, so getNumericValue yields 0 to
            // 9.
            for (i in 0..16) {
                val digit = Character.getNumericValue(card[i])
                sum += digit * weights[i]
            }
            val checkChar = card.last()
            // For example, sum % 11 == 0 expects '1', 2 expects 'X' and 10 expects '2'.
            val expectedCheck = codes[sum % 11]
            // A lowercase x is accepted in the same way as X.
            if (checkChar == 'X' || checkChar == 'x') {
                return expectedCheck == 'X'
            }
            return expectedCheck == checkChar
        }
        return false
    }
}
