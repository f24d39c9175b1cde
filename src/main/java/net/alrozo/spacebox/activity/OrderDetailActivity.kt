/*
 * Shows one reservation's details: it fetches them by reservation number, fills the screen, and
 * lets the user act on the order. onCreate reads the intent extras and registers on EventBus, then
 * initViews wires the clicks and calls loadOrderDetail. A successful load stores the room and key
 * fields and hands the data to renderOrderDetail, which sets the prices and times and picks the
 * widgets by the state code. The state code also decides whether showAccessCode draws a QR card or
 * the door-password digits. shareKeyCode and the room-detail click read fields that only a
 * successful load sets, and a REFRESH_ORDERDETAIL event repeats the load.
 */
package net.alrozo.spacebox.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.congmingzufang.spacebox.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder
import java.text.SimpleDateFormat
import java.util.Hashtable
import kotlinx.android.synthetic.main.activity_order_detail.*
import kotlinx.android.synthetic.main.view_key_code.view.*
import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.data.DynamicPasswordData
import net.alrozo.spacebox.data.OrderDetail
import net.alrozo.spacebox.data.OrderDetailData
import net.alrozo.spacebox.data.OrderItem
import net.alrozo.spacebox.event.AppEvent
import net.alrozo.spacebox.helper.AppChannel
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.helper.WeChatShare
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.image.ImageLoader2
import net.alrozo.spacebox.wecashlibrary.util.SystemInfo
import net.alrozo.spacebox.wecashlibrary.util.TextUtil
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import net.alrozo.spacebox.wecashlibrary.widget.BaseDialog
import net.alrozo.spacebox.widget.InvitationFriendView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.json.JSONObject

class OrderDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Stays empty when the intent has no "reservation_no"; in that case no request is ever sent.
     */
    private var reservationNo = ""
    /**
     * Assigned only when the intent carries a "reservation_detail" extra; the comment screen is
     * opened with it as is.
     */
    private lateinit var orderItem: OrderItem
    private lateinit var roomAddress: String
    private lateinit var roomTitle: String
    /**
     * Holds the front-desk token string, or an empty string when the order has none; shareKeyCode
     * checks that it has been assigned.
     */
    private lateinit var keyCode: String
    /**
     * Taken from the last loaded detail; it decides whether tapping the cover opens the room page
     * and whether the offline label shows.
     */
    private var online: Boolean = false
    private var reservationType: Int = 0
    /**
     * Passed in from the caller and only forwarded to the room-detail page.
     */
    private var roomIndex: Int = 0
    private var roomId: Int = 0
    var frontImageUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)

        reservationNo = intent.getStringExtra("reservation_no") ?: ""
        val item = intent.getSerializableExtra("reservation_detail")
        roomIndex = intent.getIntExtra("roomIndex", 0)

        if (item != null) {
            orderItem = item as OrderItem
        }

        // Registered here and unregistered in onDestroy, so refresh events reach this screen for
        // its whole lifetime.
        EventBus.getDefault().register(this)
        initViews()
    }

    private fun initViews() {
        titleBar.setTitleText("订单详情")

        cancel_order.setOnClickListener(this)
        go_comment.setOnClickListener(this)
        connect_service.setOnClickListener(this)
        tv_get_temporary_password.setOnClickListener(this)
        big_image.setOnClickListener(this)
        ll_user_guide.setOnClickListener(this)
        tv_shareKeyImage.setOnClickListener(this)
        tv_rep.setOnClickListener(this)

        item_image.setOnClickListener(this)
        invitationView.setViewOnClickListener(object : InvitationFriendView.OnInvitationClickListener {

            override fun onClick(view: View) {
                ARouter.getInstance().build("/activity/share").navigation()
            }
        })

        // Without a reservation number there is nothing to request, so the views keep their layout
        // defaults.
        if (reservationNo != "") {
            loadOrderDetail()
        }
    }

    override fun onClick(view: View?) {
        // Offline rooms ignore the cover tap; online comes from the last loaded detail and is
        // false before any load.
        if (view == item_image) {
            if (online) {
                ARouter.getInstance().build("/room/detail")
                                .withInt("roomId", roomId)
                                .withInt("reservationType", reservationType)
                                .withInt("roomIndex", roomIndex)
                                .withString("roomDistance", "")
                                .withString("roomSource", "my-order")
                                .navigation()
            }
        } else if (view == cancel_order) {
            ARouter.getInstance().build("/activity/cancel_order")
                    .withString("reservation_no", reservationNo).navigation()
        } else if (view == connect_service) {
            AppChannel.callService(this)
        } else if (view == tv_get_temporary_password) {
            requestDynamicPassword()
        } else if (view == go_comment) {
            ARouter.getInstance().build("/activity/comment")
                    .withSerializable("reservation_detail", orderItem).navigation()
        } else if (view == big_image) {
            // The zoom screen takes a list, so the single front-door image is wrapped in a
            // one-element list.
            val picList = arrayListOf(frontImageUrl)
            ARouter.getInstance().build("/activity/zoom")
                    .withStringArrayList("zoomUrlList", picList).navigation()
        } else if (view == ll_user_guide) {
            ARouter.getInstance().build("/activity/web")
                    .withString("web_url", "https://h5.example/#/hybridapph5/spaceboxguide").navigation()
        } else if (view == tv_shareKeyImage) {
            shareKeyCode()
        } else if (view == tv_rep) {
            ARouter.getInstance().build("/activity/repay")
                    .withString("reservation_no", reservationNo).navigation()
        }
    }

    private fun loadOrderDetail() {
        // The request body is JSON with the current user id and this reservation number;
        // requestDynamicPassword builds the same body.
        val jsonParams = JSONObject()
        jsonParams.put("user_id", UserSession.userId)
        jsonParams.put("reservation_no", reservationNo)
        ApiClient.getInstance().createService(ApiService::class.java)
                .getOrderDetail(ApiClient.JsonBodies.createBody(jsonParams.toString()))
                .subscribe(object : ApiCallback<OrderDetail>() {
                    public override fun onSuccess(result: OrderDetail) {
                        // A response with null data is ignored, so the screen keeps whatever it
                        // showed before.
                        if (result.data != null) {
                            val data = result.data
                            // These fields are stored before rendering so that the zoom, share and
                            // room-detail clicks can use them later.
                            frontImageUrl = result.data.img_url_front
                            roomAddress = result.data.address
                            roomTitle = result.data.title
                            // Orders without a front-desk token get an empty key code rather than
                            // an unset field.
                            keyCode = result.data.front_desk_token?.token ?: ""
                            reservationType = result.data.reservation_type
                            online = result.data.online
                            renderOrderDetail(data)
                        }
                    }

                    override fun onError(t: Throwable) {
                        Log.d("http error", "throwable==" + t)
                    }
                })
    }

    private fun renderOrderDetail(data: OrderDetailData) {
        ImageLoader2.getInstance(context).load(data.cover_url)
                .into(item_image)
        score.text = data.star.toString()
        item_title.text = data.title
        item_state.text = getStateText(data.state)
        if (online) {
            ViewUtils.hide(tv_room_offline)
        } else {
            ViewUtils.show(tv_room_offline)
        }

        // Cleared first so that a reload through the refresh event does not append a second set of
        // tags.
        features.removeAllViews()
        for (str in data.features) {
            // The loop stops at the first empty entry, so ["wifi", "", "tv"] shows only the "wifi"
            // tag.
            if (str == "") {
                break
            }

            val textTv = TextView(context)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            textTv.singleLine = true

            textTv.text = str
            textTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            textTv.setBackgroundResource(R.drawable.item_feature_border)
            textTv.setIncludeFontPadding(false)
            // setPadding takes pixels, not dp, so the tag padding looks smaller on denser screens.
            textTv.setPadding(4, 2, 4, 2)
            textTv.textColor = ContextCompat.getColor(context, R.color.TextHint)
            params.setMargins(0, 0, 10, 0)
            textTv.layoutParams = params
            features.addView(textTv)
        }
        // For states 5, 6, 7 and 10 the address line shows the neighborhood names in the hint
        // colour instead of the street address.
        if (data.state == 5 || data.state == 6 || data.state == 7 || data.state == 10) {
            var neighbor = ""

            // Names are joined with "| " after the first, so ["A", "B"] becomes "A | B " with a
            // trailing space.
            for (j in data.neighborhoods.indices) {
                neighbor = if (j == 0) {
                    neighbor + data.neighborhoods[j] + " "
                } else {
                    neighbor + "| " + data.neighborhoods[j] + " "
                }

            }
            address.text = neighbor
            address.setTextColor(resources.getColor(R.color.TextHint))
        } else {
            address.text = data.address
        }
        roomId = data.room_id

        // Server times arrive as "yyyy-MM-dd HH:mm:ss"; the use period is shown with two-digit
        // years and the create and update times with four-digit years.
        val dateFormat = SimpleDateFormat("yy/MM/dd HH:mm")
        val originFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // parse throws on a string that does not match the pattern, and nothing here catches it.
        val usingStartAt = originFormat.parse(data.start_at)
        val usingEndAt = originFormat.parse(data.end_at)
        using_time.text = dateFormat.format(usingStartAt) + "-" + dateFormat.format(usingEndAt)
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm")
        create_time.text = sdf.format(originFormat.parse(data.created_at))
        val sdf1 = SimpleDateFormat("yyyy/MM/dd HH:mm")
        // The cancel time is taken from updated_at, the record's last update time.
        cancel_time.text = sdf1.format(originFormat.parse(data.updated_at))

        use_cost_num.text = getString(R.string.rmb_format, data.room_fee.toString())
        // VIP users see the cleaning fee struck through, yet it is still shown.
        if (UserSession.isVip) {
            clean_cost_num.text = TextUtil.createStrikethrough(getString(R.string.rmb_format, data.cleaning_fee.toString()))
        } else {
            clean_cost_num.text = getString(R.string.rmb_format, data.cleaning_fee.toString())
        }
        total_cost_num.text = getString(R.string.rmb_format, data.total_amount.toString())
        // The advance fee row shows only when the fee exists and parses to a non-zero number, so a
        // value of "0.00" hides it.
        if (data.extension_fee?.advance_fee != null && data.extension_fee.advance_fee.toDouble() != 0.0) {
            ViewUtils.show(ll_advance)
            advance_cost_num.text = getString(R.string.rmb_format, data.extension_fee.advance_fee.toString())
        } else {
            ViewUtils.hide(ll_advance)
        }
        if (data.extension_fee?.delay_fee != null && data.extension_fee.delay_fee.toDouble() != 0.0) {
            ViewUtils.show(ll_delay)
            // The delay fee is struck through only for VIP users on reservation type 0; all other
            // cases show it plainly.
            if (UserSession.isVip && data.reservation_type == 0) {
                delay_cost_num.text =  TextUtil.createStrikethrough(getString(R.string.rmb_format, data.extension_fee.delay_fee.toString()))
            } else {
                delay_cost_num.text = getString(R.string.rmb_format, data.extension_fee.delay_fee.toString())
            }
        } else {
            ViewUtils.hide(ll_delay)
        }

        // The coupon row shows only for a non-zero amount, and the amount gets a leading minus
        // because it lowers the total.
        if (data.coupon?.amount != null && data.coupon.amount.toDouble() != 0.0) {
            ViewUtils.show(ll_coupon)
            coupon_cost_num.text = "-" + getString(R.string.rmb_format, data.coupon.amount.toString())
        } else {
            ViewUtils.hide(ll_coupon)
        }

        // Only states 1 and 4 show an access code; the other cases reveal or hide the comment,
        // cancel and repay widgets, and any unlisted state changes nothing more.
        when (data.state) {
            1 -> { // 待入住
                showAccessCode(data)
                ImageLoader2.getInstance(context).load(data.img_url_front)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(10)))
                        .into(big_image)
                notice.text = resources.getString(R.string.notice_cheacking)
                ll_notice.visibility = View.VISIBLE
                cancel_order.visibility = View.VISIBLE
                ll_big_image.visibility = View.VISIBLE
            }
            4 -> { // 使用中
                showAccessCode(data)

                ImageLoader2.getInstance(context).load(data.img_url_front)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(10)))
                        .into(big_image)
                notice.text = resources.getString(R.string.notice_using)
                ll_notice.visibility = View.VISIBLE
                ll_big_image.visibility = View.VISIBLE
            }
            5 -> { // 待评价
                go_comment.visibility = View.VISIBLE
                ll_comment.visibility = View.VISIBLE
                connect_service.background = resources.getDrawable(R.drawable.gray_border)
                connect_service.setTextColor(resources.getColor(R.color.TextBlack))
                ViewUtils.show(tv_rep)
            }
            6 -> { // 已完成
                ll_comment.visibility = View.VISIBLE
                ViewUtils.hide(tv_rep)
                if (data.comment != null) {
                    val star = data.comment.star
                    // One star icon is inflated per point, so a score of 4 adds four icons and a
                    // score of 0 or less adds none.
                    for (i in 1..star) {
                        val img = context.layoutInflater.inflate(R.layout.img_star, null)
                        ll_star.addView(img)
                    }
                    comment_text.text = data.comment.content
                    // This assumes images is non-null whenever a comment exists.
                    for (i in data.comment.images) {
                        val imageView = context.layoutInflater.inflate(R.layout.img_photo, null)
                        val img = imageView.findViewById<ImageView>(R.id.img)
                        val params = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT)
                        // These margins are in pixels and put space between the comment photos.
                        params.setMargins(10, 0, 10, 0)
                        img.layoutParams = params
                        ImageLoader2.getInstance(context).load(i).into(img)
                        ll_rep_image.addView(imageView)
                    }
                }

                ViewUtils.hide(go_comment)
            }
            7 -> { // 已取消
                rl_cancel.visibility = View.VISIBLE
                // For cancelled and refunding orders the label shows the refund state text instead
                // of the getStateText label; with no refund object it shows nothing.
                item_state.text = data.refund?.state
            }
            10->{// 退款中
                item_state.text = data.refund?.state
            }
            else -> {
            }
        }

    }

    /**
     * Maps the server's state code to the label shown beside the title; any code outside 1 to 10
     * gets a generic error label.
     */
    private fun getStateText(state: Int): String {
        return when (state) {
            1 -> "待入住"
            2 -> "支付过期"
            3 -> "支付失败"
            4 -> "使用中"
            5 -> "待评价"
            6 -> "已完成"
            7 -> "已取消"
            8 -> "评价时间过期"
            9 -> "支付前取消"
            10 -> "退款中"
            else -> "出错啦"
        }
    }

    /**
     * Encodes the token as a 300 by 300 QR code with a one-module margin. It returns null when
     * ZXing throws a WriterException or IllegalArgumentException, and a null bitmap then reaches
     * Glide or the share view.
     */
    private fun createQrBitmap(token: String?): Bitmap? {
        val writer = MultiFormatWriter()
        var qrBitmap: Bitmap? = null
        val hints = Hashtable<EncodeHintType, Any>()
        hints[EncodeHintType.MARGIN] = 1
        try {
            val matrix = writer.encode(token, BarcodeFormat.QR_CODE,
                    300, 300, hints)
            qrBitmap = BarcodeEncoder().createBitmap(matrix)
        } catch (e: WriterException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
        }

        return qrBitmap
    }


    /**
     * Chooses between two kinds of access. With a front-desk token it shows a QR card and hides
     * the password area and its button. Without one it shows the apartment and room lock passwords
     * digit by digit and offers to request a temporary password.
     */
    private fun showAccessCode(data: OrderDetailData) {
        if (data.front_desk_token != null) {
            card_title.text = data.title
            ImageLoader2.getInstance(context).load(
                            createQrBitmap(data.front_desk_token.token))
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(10)))
                    .into(token_image)
            description.text = data.front_desk_token.description
            ll_password.visibility = View.GONE
            tv_get_temporary_password.visibility = View.GONE
            ll_card_view.visibility = View.VISIBLE
        } else {
            // A reload lays the digits out afresh.
            ll_front_door!!.removeAllViews()
            ll_room_door!!.removeAllViews()
            // Each character gets its own inflated cell, so the password "1234" becomes four
            // cells.
            for (num in data.apartment_lock_password.toCharArray()) {
                val item = context.layoutInflater.inflate(R.layout.password_number, null)
                val tvNum = item!!.findViewById<TextView>(R.id.num_text)
                tvNum.text = num.toString()
                // A width of 0 with weight 1 gives every digit cell an equal share of the row,
                // whatever the password length.
                item.layoutParams = LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                ll_front_door!!.addView(item)
            }
            for (num in data.lock_password.toCharArray()) {
                val item = context.layoutInflater.inflate(R.layout.password_number, null)
                val tvNum = item!!.findViewById<TextView>(R.id.num_text)
                tvNum.text = num.toString()
                item.layoutParams = LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                ll_room_door!!.addView(item)
            }
            ll_card_view.visibility = View.GONE
            ll_password.visibility = View.VISIBLE
            tv_get_temporary_password.visibility = View.VISIBLE
        }
    }

    /**
     * Asks the server for dynamic passwords for this reservation. On status true the dialog lists
     * the apartment and room passwords; otherwise it shows the server's message. Network failures
     * are only logged, so the user sees nothing.
     */
    private fun requestDynamicPassword() {
        val jsonParams = JSONObject()
        jsonParams.put("user_id", UserSession.userId)
        jsonParams.put("reservation_no", reservationNo)
        ApiClient.getInstance().createService(ApiService::class.java)
                .getDynamicPassword(ApiClient.JsonBodies.createBody(jsonParams.toString()))
                .subscribe(object : ApiCallback<DynamicPasswordData>() {
                    public override fun onSuccess(response: DynamicPasswordData) {
                        if (response.status) {
                            BaseDialog.Builder(context)
                                    .setTitle("提示")
                                    .setMessage("防盗门密码：" + response.passwords?.apartment
                                            + "\n房间密码:  " + response.passwords?.room)
                                    .setRightButton("我知道啦") { dlg, which -> dlg.dismiss() }
                                    .create()
                        } else {
                            BaseDialog.Builder(context)
                                    .setTitle("提示")
                                    .setMessage(response.msg)
                                    .setRightButton("我知道啦") { dlg, which ->
                                        dlg.dismiss()
                                    }
                                    .create()
                        }
                    }

                    override fun onError(t: Throwable) {
                        Log.d("http error", "throwable==" + t)
                    }
                })
    }

    /**
     * Builds the key-code card off screen, renders it to a bitmap and hands it to WeChat sharing.
     * It reads roomTitle, roomAddress and keyCode, which are set only after loadOrderDetail
     * succeeds; until then it does nothing.
     */
    fun shareKeyCode(){
        if (!::keyCode.isInitialized) return
        val keyCodeView = context.layoutInflater.inflate(R.layout.view_key_code, null)
        val titleTv: TextView = keyCodeView.findViewById(R.id.tv_title)
        val addressTv: TextView = keyCodeView.findViewById(R.id.tv_address)
        val qrImage: ImageView = keyCodeView.findViewById(R.id.img_key)
        titleTv.text = roomTitle
        addressTv.text = roomAddress
        qrImage.setImageBitmap(createQrBitmap(keyCode))
        val weChatShare = WeChatShare(this)
        // The view is never attached to a window, so captureView must measure and lay it out
        // itself before it can draw.
        val shareBitmap = captureView(keyCodeView)
        weChatShare.shareImage(shareBitmap)
    }

    /**
     * Renders a detached view to an ARGB_8888 bitmap at its natural size. It first sets the image
     * height from the screen width, then measures, lays out and draws the view onto a white
     * canvas.
     */
    private fun captureView(v: View): Bitmap {
        val imageImg = v.image
        // The height keeps a 715:750 ratio to the screen width with integer division; a 1080 px
        // wide screen gives 1080 * 715 / 750 = 1029 px.
        imageImg.layoutParams.height = SystemInfo.getScreenWidth(this) * 715 / 750
        // UNSPECIFIED lets the view take its wrap-content size, which becomes the bitmap size; a
        // zero measured size would make createBitmap throw.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
        val w = v.measuredWidth
        val h = v.measuredHeight
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        // A new bitmap is fully transparent, so it is filled white first so the shared image does
        // not have a clear background.
        canvas.drawColor(Color.WHITE)
        v.draw(canvas)
        return bmp
    }

    /**
     * Runs on the main thread because it ends up touching views; other AppEvent values are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshList(updateType: AppEvent) {
        when (updateType) {
            AppEvent.REFRESH_ORDERDETAIL -> {
                loadOrderDetail()
            }
            else -> { }
        }
    }

    /**
     * Matches the register call in onCreate so the bus holds no reference to this activity once it
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
