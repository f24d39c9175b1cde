/*
 * Shows one gift bag's detail page and lets the user buy it. onCreate sets up the views and
 * listeners, then registers with EventBus, which hands over the sticky GiftBag. onEvent fills the
 * banner, prices and summary, then clicks the introduce tab to build otherLayout. The tab clicks
 * and purchase read giftBag, so they rely on that event having arrived first. A purchase posts an
 * order, passes the returned WeChat data to a pay handler, and the outcome comes back as a
 * PayResultEvent handled by payResult.
 */
package net.alrozo.spacebox.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.congmingzufang.spacebox.R
import com.youth.banner.loader.ImageLoader

import kotlinx.android.synthetic.main.activity_gift_detail.*

import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.data.MallPayData
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.image.loadRoundedUrl
import net.alrozo.spacebox.index.data.GiftBag
import net.alrozo.spacebox.index.data.Introduce
import net.alrozo.spacebox.pay.PayHandlerFactory
import net.alrozo.spacebox.pay.PayResultEvent
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.image.ImageLoader2
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import net.alrozo.spacebox.wecashlibrary.util.SystemInfo
import net.alrozo.spacebox.wecashlibrary.util.TextUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GiftDetailActivity:BaseActivity() {
    /**
     * One params object is shared by every row added to otherLayout, and topMargin is set on it
     * just before each addView.
     */
    private val itemLayoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.MarginLayoutParams.MATCH_PARENT,
            ViewGroup.MarginLayoutParams.WRAP_CONTENT)

    /**
     * Assigned only in onEvent; read by the tab listeners and by purchase.
     */
    private lateinit var giftBag: GiftBag

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(true)
        setContentView(R.layout.activity_gift_detail)
        this.titleBar.setTitleText("盒子大礼包")
        this.titleBar.setBackgroundAlpha(0)
        this.titleBar.setTitleTextColor(Color.TRANSPARENT)

        // Inside the title bar's height the alpha grows linearly with scrollY: with a 120px bar,
        // scrollY 60 gives 60/120*255 = 127.5, truncated to 127. Past the bar's height the bar is
        // fully opaque.
        this.gifScrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY <= titleBar.height) {
                val alpha = (scrollY.toFloat() / titleBar.height.toFloat()
                        * 255.0f)
                titleBar.setBackgroundAlpha(alpha.toInt())
                titleBar.setTitleTextColor(Color.argb(alpha.toInt(), 21, 21, 21))
                window.statusBarColor = Color.argb(alpha.toInt(),255,255,255)
            } else {
                titleBar.setBackgroundAlpha(255)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.statusBarColor = Color.WHITE
                } else {
                    // 设置状态栏底色颜色
                    window.statusBarColor = Color.parseColor("#a9a9a9")
                }
                titleBar.setTitleTextColor(resources.getColor(R.color.titleText))
            }
        }

        this.giftDetailTitleIntroduce.setOnClickListener {
            // The guard stops a click on the already selected tab from rebuilding the list. It
            // also makes onEvent's performClick render only when this tab is not yet selected.
            if (!giftDetailTitleIntroduce.isSelected) {
                renderIntroduce(giftBag)
                giftDetailTitleIntroduce.isSelected = true
                giftDetailTitleGuide.isSelected = false
            }
        }

        this.giftDetailTitleGuide.setOnClickListener {
            if (!giftDetailTitleGuide.isSelected) {
                renderGuide(giftBag)
                giftDetailTitleIntroduce.isSelected = false
                giftDetailTitleGuide.isSelected = true
            }

        }
        this.toBuyView.setOnClickListener {
            // Logged-out users are only sent to the login route, and the purchase is not resumed
            // afterwards.
            if (!UserSession.isLoggedIn){
                ARouter.getInstance()
                        .build("/activity/login")
                        .navigation()
            }else{
                purchase()
            }
        }
        // The layout params must hold positive pixel sizes, because createBitmap throws on a zero
        // or negative width or height. The canvas then draws one 1px #eeeeee diagonal from corner
        // to corner over white.
        val width = this.giftDetailLine.layoutParams.width
        val height = this.giftDetailLine.layoutParams.height
        val paint = Paint()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        paint.color = Color.parseColor("#eeeeee")
        paint.strokeWidth = 1f
        canvas.drawLine(0f, 0f, width.toFloat(), height.toFloat(), paint)
        this.giftDetailLine.background = BitmapDrawable(bitmap)
        // Registering delivers any pending sticky GiftBag right away, so it comes after all views
        // and listeners are ready.
        EventBus.getDefault().register(this)
    }

    /**
     * Banner loader that casts each view to ImageView, stretches it with FIT_XY and loads the
     * path. A null context or view throws at the !! checks.
     */
    class GiftBannerImageLoader : ImageLoader() {
        override fun displayImage(context: Context?, path: Any?, view: View?) {
            loadImage(context, path, view as ImageView?)
        }

        fun loadImage(context: Context?, path: Any?, imageView: ImageView?) {
            imageView!!.scaleType = ImageView.ScaleType.FIT_XY
            ImageLoader2.with(context!!).load(path).into(imageView)

        }
    }

    /**
     * Builds a body shaped like {"user_id":…, "platform":"WECHAT_APP", "goods":[{"id":…,
     * "count":1, "amount":…}]}. user_id is sent only when logged in, and amount is vipPrice for
     * VIP users, otherwise price. If a JSONException is thrown, the partly filled object is still
     * posted.
     */
    private fun purchase() {
        val jsonObject = JSONObject()
        try {
            if (UserSession.isLoggedIn) {
                jsonObject.put("user_id",UserSession.userId)
            }
            jsonObject.put("platform","WECHAT_APP")
            val array = JSONArray()
            val goodsObj = JSONObject()
            goodsObj.put("id", giftBag.id)
            goodsObj.put("count", 1)
            goodsObj.put("amount", if (UserSession.isVip) giftBag.vipPrice else giftBag.price)
            array.put(goodsObj)
            jsonObject.put("goods", array)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val postString = jsonObject.toString()

        ApiClient.getInstance()
                .createService(ApiService::class.java)
                .payMall(ApiClient.JsonBodies.createBody(postString))
                .subscribe(this,object : ApiCallback<MallPayData>() {
                    override fun onSuccess(data: MallPayData) {
                       // On success the "wx" handler pays with wxPayData, tagged with result type
                       // 3, which payResult checks. Otherwise the server's msg is shown, and
                       // errors are ignored.
                       if (data.status){
                           val payHandler = PayHandlerFactory.create(this@GiftDetailActivity, "wx")
                           payHandler!!.pay(data.wxPayData,PayResultEvent(3, ""))
                       }else{
                           Toast.makeText(getContext(),data.msg,Toast.LENGTH_SHORT).show()
                       }
                    }

                    override fun onError(throwable: Throwable) {

                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call at the end of onCreate.
        EventBus.getDefault().unregister(this)
    }

    /**
     * sticky = true lets this screen receive a GiftBag posted before it was created.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(giftBag: GiftBag){
        this.giftBag = giftBag
        // The banner is configured and started only when there are slide images; otherwise it is
        // left untouched.
        if(!giftBag.imageSlideList.isNullOrEmpty()){
            this.giftBanner.setImageLoader(GiftBannerImageLoader())
                    .setBannerStyle(2)
                    .setIndicatorGravity(7)
                    .setImages(giftBag.imageSlideList)
                    .start()
        }
        this.giftTitle.text = giftBag.name
        // price is required here, since !! throws on null. A null vipPrice hides both VIP views
        // instead.
        this.giftPriceView.text = getString(R.string.rmb_format,TextUtil.formatFloat(giftBag.price!!))
        if (giftBag.vipPrice == null){
            ViewUtils.hide(this.giftVIPPriceView)
            ViewUtils.hide(this.giftVIPLayout)
        }else{
            ViewUtils.show(this.giftVIPPriceView)
            ViewUtils.show(this.giftVIPLayout)
            this.giftVIPPriceView.text = getString(R.string.rmb_format,TextUtil.formatFloat(giftBag.vipPrice!!))
        }

        val introduceList = giftBag.introduceList
        if (!introduceList.isNullOrEmpty()){
            // The summary shows only the first introduce entry's content, or nothing when the list
            // is null or empty.
            this.giftContentView.text = introduceList[0].content
        }else{
            this.giftContentView.text = ""
        }
        // Renders the introduce tab and marks it selected through its click listener.
        this.giftDetailTitleIntroduce.performClick()
        // Clears every sticky event, not just this GiftBag, so none is replayed on a later
        // registration.
        EventBus.getDefault().removeAllStickyEvents()
    }


    /**
     * Clears otherLayout, then adds views for each entry in order. An entry with an image gets a
     * rounded ImageView (5dp corners, 25dp top margin), and one with content gets a TextView (16dp
     * margin, 8dp extra line spacing). Empty fields add nothing.
     */
    private fun renderIntroduce(giftBag: GiftBag) {
        this.otherLayout.removeAllViews()
        val introduceList = giftBag.introduceList
        if (!introduceList.isNullOrEmpty()){
            for (introduce in introduceList){
                if(!TextUtils.isEmpty(introduce.imageUrl)){
                    itemLayoutParams.topMargin = SystemInfo.dipToPx(this, 25)
                    val imageView = ImageView(this)
                    imageView.loadRoundedUrl(introduce.imageUrl,SystemInfo.dipToPx(this,5))
                    imageView.adjustViewBounds = true
                    this.otherLayout.addView(imageView, itemLayoutParams)
                }
                if(!TextUtils.isEmpty(introduce.content)){
                    itemLayoutParams.topMargin = SystemInfo.dipToPx(this, 16)
                    val textView = TextView(this)
                    textView.text = introduce.content
                    textView.setLineSpacing(SystemInfo.dipToPx(this, 8).toFloat(), 1.0f)
                    this.otherLayout.addView(textView, itemLayoutParams)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event:PayResultEvent){
        // Type 3 is the tag purchase attaches. The toast naming the bought title is posted to show
        // 10ms later.
        if (event.resultType == 3){
            Handler().postDelayed({ Toast.makeText(applicationContext,"你已成功购买${this.giftTitle.text.toString()}",Toast.LENGTH_SHORT).show() },10)
        }
    }

    /**
     * Clears otherLayout and adds one TextView per non-empty guide string, each with a 16dp top
     * margin and 8dp extra line spacing.
     */
    private fun renderGuide(giftBag: GiftBag) {
        this.otherLayout.removeAllViews()
        val guideList = giftBag.guideList
        if (!guideList.isNullOrEmpty()){
            for (guide in guideList){
                if(!TextUtils.isEmpty(guide)){
                    itemLayoutParams.topMargin = SystemInfo.dipToPx(this, 16)
                    val textView = TextView(this)
                    textView.text = guide
                    textView.setLineSpacing(SystemInfo.dipToPx(this, 8).toFloat(), 1.0f)
                    this.otherLayout.addView(textView, itemLayoutParams)
                }
            }
        }
    }
}
