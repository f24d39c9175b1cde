/*
 * Shares content to WeChat through its Open SDK. The primary constructor creates and registers an
 * IWXAPI, and each share method first checks that WeChat is installed, showing a Toast and
 * returning if not. shareImage sends a bitmap to a chat. shareWebpage sends a link built from the
 * share data and UserSession fields, with a thumbnail shrunk by compressThumb, to a chat or to the
 * timeline.
 */
package net.alrozo.spacebox.helper

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.widget.Toast
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import net.alrozo.spacebox.data.WXShareData
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.util.SystemInfo
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

class WeChatShare(mActivity: Activity) {

    /**
     * 32768 bytes; compressThumb aims below this size.
     */
    private val thumbMaxSize = 1024 * 32

    private var activity: Activity = mActivity
    private lateinit var iwxapi: IWXAPI
    /**
     * model and thumbImage are set only by the three-argument constructor, so calling shareWebpage
     * on an instance built with just an Activity throws UninitializedPropertyAccessException.
     */
    private lateinit var model: WXShareData
    private lateinit var thumbImage: Bitmap

    init {
        iwxapi = WXAPIFactory.createWXAPI(activity, null, true)
        iwxapi.registerApp("YOUR_WX_APP_ID")
    }

    /**
     * Runs after the primary constructor's init block, so the API is already registered by the
     * time the share data is stored.
     */
    constructor(mActivity: Activity, shareData: WXShareData, thumb: Bitmap): this(mActivity) {
        activity = mActivity
        model = shareData
        thumbImage = thumb
    }

    fun shareImage(img: Bitmap) {
        if (!iwxapi.isWXAppInstalled) {
            Toast.makeText(activity, "未安装微信", Toast.LENGTH_LONG).show()
            return
        }

        val imgObj = WXImageObject(img)

        val msg = WXMediaMessage()
        msg.mediaObject = imgObj

        val req = SendMessageToWX.Req()
        // The transaction string tags the request with a type prefix and the current time in
        // milliseconds.
        req.transaction = "img" + System.currentTimeMillis()
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession

        iwxapi.sendReq(req)
    }

    fun shareWebpage(toTimeline: Boolean) {
        if (!iwxapi.isWXAppInstalled) {
            Toast.makeText(activity, "未安装微信", Toast.LENGTH_LONG).show()
            return
        }

        // 初始化一个WXTextObject对象
        val textObj = WXTextObject()
        textObj.text = model.title


        // 初始化一个WXWebpageObject，填写url
        val webpage = WXWebpageObject()
        // share_url gets "?" appended, so it must carry no query of its own. Both invite_code and
        // inviter_name fall back to phoneNum when their value is empty; both are URL-encoded.
        webpage.webpageUrl = model.share_url + "?user_id=" + UserSession.userId + "&invite_code=" + Uri.encode(if (!TextUtils.isEmpty(UserSession.code)) UserSession.code else UserSession.phoneNum) +
                "&current_version=" + SystemInfo.getVersionName(activity) +"&current_channel=" + AppChannel.resolveChannel(activity) + "&current_source=Android" +
                "&inviter_name=" + Uri.encode(if (!TextUtils.isEmpty(UserSession.userName)) UserSession.userName else UserSession.phoneNum)
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        val msg = WXMediaMessage(webpage)
        msg.title = model.title
        msg.description = model.content
        // The thumbnail is recompressed on every call, not cached.
        msg.setThumbImage(compressThumb(thumbImage)) // 设置缩略图


        // 构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = msg
        // toTimeline true posts to the timeline scene, and false sends to a single chat.
        req.scene = if (toTimeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession

        iwxapi.sendReq(req)
    }

    private fun compressThumb(bitmap: Bitmap): Bitmap {
        // Quality falls by 10 after each pass inside the loop, so the loop compresses at 100, 90,
        // …, 0, at most eleven times. That makes at most twelve compressions in all, the first two
        // both at 100.
        var options = 100
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)
        // Stops once the integer kilobyte count is at most 31, i.e. at most 32767 bytes, or after
        // quality 0 has been tried. Example:
        // 40000 bytes is 39 KB, so it compresses again. The first pass repeats quality 100 because
        // options drops only after compressing.
        while (baos.toByteArray().size / 1024 > (thumbMaxSize / 1024) - 1 && options >= 0) { // 循环判断如果压缩后图片是否大于thumbMaxSize(32 * 1024字节)
            baos.reset() // 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos) // 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10 // 每次都减少10
        }

        // The Bitmap returned is decoded from the final JPEG bytes, so it carries the losses of
        // the last quality tried rather than the original pixels.
        return BitmapFactory.decodeStream(ByteArrayInputStream(baos.toByteArray()), null, null)
    }
}
