/*
 * Builds an invite-friends page from two server requests started together in onCreate. The first
 * request fills the page with images, introduction text and the user's share code. The second only
 * stores a share payload in shareData. The share button reads shareData and opens a ShareDialog
 * only once the payload has arrived. Tapping before the second request succeeds, or after it
 * fails, does nothing.
 */
package net.alrozo.spacebox.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.congmingzufang.spacebox.R
import kotlinx.android.synthetic.main.activity_mine_share.*
import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.data.ShareData
import net.alrozo.spacebox.data.WXShareData
import net.alrozo.spacebox.dialog.ShareDialog
import net.alrozo.spacebox.image.load
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import net.alrozo.spacebox.wecashlibrary.util.SystemInfo
import org.json.JSONObject

class ShareActivity : BaseActivity(), View.OnClickListener {

    /**
     * Stays null until getWxShareData succeeds; onClick treats null as not ready yet.
     */
    private var shareData: WXShareData? = null
    private var shareUrl: String = ""
    private var shareBitmap: Bitmap? = null
    private val bitmapTarget = BitmapTarget()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_share)
        initView()
    }

    fun initView() {
        titleBar.setTitleText("邀请好友")
        btn_share.setOnClickListener(this)
        loadShareData()
    }

    /**
     * Starts two independent requests that can finish in either order. The page content and the
     * share payload each fill in on their own.
     */
    fun loadShareData() {
        val service = ApiClient.getInstance().createService(ApiService::class.java)
        service.getShareData(UserSession.userId).subscribe(object : ApiCallback<ShareData>() {
            override fun onSuccess(result: ShareData) {
                // Views are appended to ll_share_img rather than replacing its children, so every
                // call to loadShareData adds another set; an empty img_urls list adds nothing.
                for (url in result.img_urls) {
                    val imageView = ImageView(context)
                    imageView.load(context, url)
                    // Each image gets a fixed 335 by 175 dp box, converted to pixels together with
                    // its 10 dp top and bottom margins.
                    val params = LinearLayout.LayoutParams(
                            SystemInfo.dipToPx(context, 335), SystemInfo.dipToPx(context, 175))
                    params.setMargins(0, SystemInfo.dipToPx(context, 10), 0, SystemInfo.dipToPx(context, 10))
                    imageView.layoutParams = params
                    // FIT_XY stretches the image to fill that fixed box, ignoring the image's own
                    // aspect ratio.
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                    ll_share_img.addView(imageView)
                }
                tv_share_notice.text = result.introduction
                // TextUtils.isEmpty returns true for null, so the !! below is reached only with a
                // non-null code. Without a code the phone number is shown and UserSession.code
                // keeps its previous value.
                if (!TextUtils.isEmpty(result.user_share_code)) {
                    tv_invest_code.text = result.user_share_code
                    UserSession.code = result.user_share_code!!
                } else {
                    tv_invest_code.text = UserSession.phoneNum
                }
            }

            override fun onError(throwable: Throwable) {
                Log.d("http error", "throwable==$throwable")
            }
        })
        // The request body is built as a JSON object and sent as its string form through
        // JsonBodies.createBody.
        val jsonObject = JSONObject()
        jsonObject.put("version_number", SystemInfo.getVersionName(context))
        jsonObject.put("source_mark", "Android")
        jsonObject.put("user_id", UserSession.userId)
        jsonObject.put("source_code", "Appstore")
        val json = jsonObject.toString()
        ApiClient.getInstance().createService(ApiService::class.java)
                .getWxShareData(ApiClient.JsonBodies.createBody(json)).subscribe(this, object : ApiCallback<WXShareData>() {
            override fun onSuccess(result: WXShareData) {
                shareData = result
            }

            override fun onError(throwable: Throwable) {
                Log.d("http error", "throwable==$throwable")
            }
        })

    }

    override fun onClick(v: View?) {
        if (v == btn_share) {
            // Copied into a local so the null check smart-casts; the mutable property itself
            // cannot be smart-cast.
            val wxShareData = shareData
            if (wxShareData != null) {
                // The icon is decoded from resources again on every tap and handed to the dialog
                // together with the payload.
                val bitmap = BitmapFactory.decodeResource(resources, R.drawable.share_friend_icon)
                val diaLog = ShareDialog(context, wxShareData, bitmap)
                diaLog.show()
            }
        }
    }

    /**
     * 这是一个Target，用于接收图片资源。
     */
    private inner class BitmapTarget : SimpleTarget<Drawable>() {

        /**
         * The cast assumes the loaded drawable is a BitmapDrawable; any other Drawable type throws
         * ClassCastException here.
         */
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            val bitmapDrawable = resource as BitmapDrawable
            shareBitmap = bitmapDrawable.bitmap
        }
    }
}
