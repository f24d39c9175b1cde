/*
 * Runs a two-step student verification. The user first picks a photo, which is uploaded and
 * previewed at once, then enters a school name and submits it. imageUploaded links the steps: it
 * turns true only after an upload response with status true, and checkSchoolName blocks submission
 * until then. A successful submission saves the school and audit state in UserSession, posts
 * SelectedPosition(1) so UserInfoActivity rebuilds its view, and closes this screen.
 * TakePhotoHelper is initialised in onCreate before any pick result comes back through
 * onActivityResult.
 */
package net.alrozo.spacebox.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.congmingzufang.spacebox.R
import kotlinx.android.synthetic.main.activity_auth_student.*
import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.data.AuthStatus
import net.alrozo.spacebox.data.ImagResponse
import net.alrozo.spacebox.event.SelectedPosition
import net.alrozo.spacebox.helper.StorageHelper
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.image.loadUrl
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import net.alrozo.takephotoSdk.TakePhotoHelper
import net.alrozo.takephotoSdk.TextListener
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import java.io.File

class StudentAuthActivity : BaseActivity() {

    /**
     * Once set to true it is never reset, so later picks that fail to upload still leave
     * submission allowed.
     */
    private var imageUploaded: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_student)
        titleBar.setTitleText("学生认证")

        // The greeting appears only when a user name is known; otherwise the view is hidden rather
        // than left blank.
        if (!TextUtils.isEmpty(UserSession.userName)) {
            userName.text = "嗨，${UserSession.userName}"
        } else {
            ViewUtils.hide(userName)
        }
        uploadBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val schoolName = schoolEdit.text.toString()
                if (checkSchoolName(schoolName)) {
                    submitSchool(schoolName)
                }
            }

        })
        authStudentImage.setOnClickListener { TakePhotoHelper.pickPhoto(this@StudentAuthActivity) }
        TakePhotoHelper.init(this, StorageHelper.getImageDir(context), 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // handleResult hands the chosen file's path to onText. The upload and the local preview
        // both start from that path, and every new pick uploads again.
        TakePhotoHelper.handleResult(requestCode, resultCode, this, data, object : TextListener {
            override fun onText(path: String) {
                uploadImage(path)
                authStudentImage.loadUrl(path)
            }
        })
    }

    private fun submitSchool(schoolName: String) {
        val json = JSONObject()
        // A failed put is only logged, and the request is still sent with whatever fields were
        // added.
        try {
            json.put("school_name", schoolName)
            json.put("user_id", UserSession.userId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val service = ApiClient.getInstance().createService(ApiService::class.java)
        service.submitStudentAuth(ApiClient.JsonBodies.createBody(json.toString())).subscribe(this, object : ApiCallback<AuthStatus>() {
            override fun onError(throwable: Throwable) {
            }

            override fun onSuccess(result: AuthStatus) {
                Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show()
                // On status false only the server message is shown and the screen stays open, so
                // the user can retry.
                if (result.status) {
                    UserSession.school = schoolName
                    UserSession.auditState = result.auditStatus
                    EventBus.getDefault().post(SelectedPosition(1))
                    finish()
                }
            }
        })
    }

    private fun uploadImage(path: String) {
        val file = File(path)
        // The user id is sent as a plain-text part next to the file, which goes in a part named
        // "file" under its original file name.
        val idBody = RequestBody.create(MediaType.parse("text/plain"), UserSession.userId)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)

        val service = ApiClient.getInstance().createService(ApiService::class.java)
        service.uploadImage(body, idBody).subscribe(this, object : ApiCallback<ImagResponse>() {
            override fun onSuccess(result: ImagResponse) {
                if (result.status) {
                    imageUploaded = true
                }
                Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show()
            }

            override fun onError(throwable: Throwable) {
            }
        })
    }

    /**
     * Checks run in order and only the first failure is toasted. For example, with an empty name
     * and no uploaded photo, only the missing-school prompt appears.
     */
    private fun checkSchoolName(name: String): Boolean {
        var result = true
        if (name.isEmpty()) {
            result = false
            Toast.makeText(context, "请填写学校名称", Toast.LENGTH_SHORT).show()
        } else if (!imageUploaded) {
            result = false
            Toast.makeText(context, "请先上传证件照",  Toast.LENGTH_SHORT).show()
        }
        return result
    }
}
