/*
 * Shows the details of one room and lets the user favorite it or go on to book it. onCreate reads
 * the room id and request options from the Intent, sets up the title bar's scroll fade and its
 * buttons, and then calls loadRoomDetail. loadRoomDetail posts those options to the detail API;
 * its onSuccess callback fills the banner, prices, address, label and amenity tiles, nearby
 * schools, first comment and availability clocks. The same callback stores roomDetail and selects
 * the buy button, and the buy handler acts only while that button is selected. sendFavor adds or
 * removes a favorite and flips the title bar's right button only after the server reports success.
 */
package net.alrozo.spacebox.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.congmingzufang.spacebox.R
import com.youth.banner.listener.OnBannerListener

import kotlinx.android.synthetic.main.activity_room_detail.*
import kotlinx.android.synthetic.main.item_room_detail_amenity_view.view.*

import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.adapter.BannerImageLoader
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.config.CampusConfig
import net.alrozo.spacebox.data.RoomDetail
import net.alrozo.spacebox.event.AppEvent
import net.alrozo.spacebox.helper.AppChannel
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.image.loadCircleResource
import net.alrozo.spacebox.image.loadCircleUrl
import net.alrozo.spacebox.image.loadRoundedUrl
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.image.ImageLoader2
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import net.alrozo.spacebox.wecashlibrary.rx.RequestBuilder
import net.alrozo.spacebox.wecashlibrary.util.SystemInfo
import net.alrozo.spacebox.wecashlibrary.util.TextUtil

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class RoomDetailActivity : BaseActivity() {

    /**
     * Room id from the Intent, defaulting to 0; it is sent with the detail, favorite and order
     * requests.
     */
    private var roomId: Int = 0
    private var reservationType: Int = 0
    private var useWorldDate: Boolean = false
    /**
     * Position passed by the caller, with -1 meaning none was given; loadRoomDetail only sends an
     * "index" key when this is 0 or more.
     */
    private var roomIndex: Int = 0
    private var roomSource: String? = null
    private var roomDistance: String? = null

    /**
     * Assigned only in the detail request's onSuccess, so reading it earlier throws
     * UninitializedPropertyAccessException; the buy button's isSelected check keeps its click
     * handler from reading it before then.
     */
    private lateinit var roomDetail : RoomDetail
    /**
     * The title bar's right button, used as the favorite toggle, whose selected state mirrors
     * whether the room is favorited.
     */
    private lateinit var favorView : TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(true)
        setContentView(R.layout.activity_room_detail)
        roomId = intent.getIntExtra("roomId", 0)
        // CampusConfig.defaultReservationType must be non-null here even when the extra is
        // present, because Kotlin evaluates the default argument before the call and `!!` throws
        // on null.
        reservationType = intent.getIntExtra("reservationType", CampusConfig.defaultReservationType!!)
        useWorldDate = intent.getBooleanExtra("useWorldDate", false)
        roomIndex = intent.getIntExtra("roomIndex", -1)
        roomSource = intent.getStringExtra("roomSource")
        roomDistance = intent.getStringExtra("roomDistance")
        titleBar.setTitleText("房间详情")
        // The title bar starts with a fully transparent background and title text; the scroll
        // listener below fades both in.
        titleBar.setBackgroundAlpha(0)
        titleBar.setTitleTextColor(Color.TRANSPARENT)
        favorView = titleBar.getRightBtn()
        titleBar.setRightOnClickFun(View.OnClickListener {
            if (!UserSession.isLoggedIn) {
                ARouter.getInstance().build("/activity/login").navigation()
                return@OnClickListener
            }
            // Passes the opposite of the button's current state, so each tap asks for a toggle;
            // the button itself changes only after sendFavor's request succeeds.
            sendFavor(roomId, !favorView.isSelected)
        })
        toBuyView.setOnClickListener {
            // The button is selected only in onSuccess of the detail request, so taps before the
            // detail arrives do nothing.
            if (toBuyView.isSelected) {
                if (!UserSession.isLoggedIn) {
                    ARouter.getInstance().build("/activity/login").navigation()
                } else {
                    if (roomDetail != null) {
                        // Posted as a sticky event so the order screen, which is created after
                        // this call, can still receive the room detail from the event bus.
                        EventBus.getDefault().postSticky(roomDetail)
                        ARouter.getInstance()
                                .build("/order/place")
                                .withInt("roomId", roomId)
                                .withInt("reservationType", reservationType)
                                .withBoolean("useWorldDate", useWorldDate)
                                .navigation()
                    }
                }
            }
        }
        // Fades the title bar in over the first title-bar-height of scrolling and keeps it fully
        // opaque beyond that.
        roomDetailScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY <= titleBar.height) {
                // Alpha grows linearly with scroll distance; with a 120 px title bar and scrollY
                // 60, alpha is 255 × 0.5 = 127.5, truncated to 127 for the background, title text
                // and status bar.
                val alpha = 255 * (scrollY.toFloat() / titleBar.height)
                titleBar.setBackgroundAlpha(alpha.toInt())
                titleBar.setTitleTextColor(Color.argb(alpha.toInt(), 21, 21, 21))
                window.statusBarColor = Color.argb(alpha.toInt(), 255, 255, 255)
            } else {
                titleBar.setBackgroundAlpha(255)
                // On API level M (23) and above the opaque status bar is set to white; on older
                // versions a fixed gray is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.statusBarColor = Color.WHITE
                } else {
                    window.statusBarColor = Color.parseColor("#a9a9a9")
                }
                titleBar.setTitleTextColor(resources.getColor(R.color.titleText))
            }
        })
        loadRoomDetail()
    }

    // Requests the room detail and fills the page with it
    private fun loadRoomDetail() {
        // The request body always carries room, reservation type and user id; distance, index,
        // source and start date are added only when the caller supplied them, so absent options
        // are omitted rather than sent empty.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("room_id", roomId)
            jsonObject.put("reservation_type", reservationType)
            jsonObject.put("user_id", UserSession.userId)
            if (!TextUtils.isEmpty(roomDistance)) {
                jsonObject.put("distance", roomDistance)
            }
            if (roomIndex > -1) {
                jsonObject.put("index", roomIndex)
            }
            if (!TextUtils.isEmpty(roomSource)) {
                jsonObject.put("source", roomSource)
            }
            if (useWorldDate) {
                // The start date is taken from CampusConfig.worldStartDate only when the caller
                // asked for it via useWorldDate.
                jsonObject.put("start_at", CampusConfig.worldStartDate)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        ApiClient.getInstance().createService(ApiService::class.java)
                .getRoomDetail(ApiClient.JsonBodies.createBody(jsonObject.toString()))
                .subscribe(this, object : ApiCallback<RoomDetail>() {
                    // Fills the whole page from one response; every view below is written only
                    // here, so nothing besides the title bar shows room data until this runs.
                    override fun onSuccess(result: RoomDetail) {
                        toBuyView.isSelected = true
                        roomDetail = result
                        // The favorite icon is only set once the detail loads, and its selected
                        // state is taken from the server's favored flag.
                        titleBar.setRightDrawable(R.drawable.selector_favor)
                        favorView.isSelected = result.favored
                        // The banner, its page indicator and its zoom click are set up only when
                        // the room has at least one image.
                        if (result.basic.imageList != null && result.basic.imageList.isNotEmpty()) {
                            roomBanner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                                // Rebuilds the indicator dots on every page change: one ImageView
                                // per image, all unselected except the one at the current
                                // position, each with a 5 dp left margin.
                                override fun onPageSelected(position: Int) {
                                    val imgCount = result.basic.imageList.size
                                    roomBannerIndicatorLayout.removeAllViews()
                                    val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                    layoutParams.leftMargin = SystemInfo.dipToPx(this@RoomDetailActivity, 5)
                                    for (i in 0 until imgCount) {
                                        val imageView = ImageView(applicationContext)
                                        if (i == position) {
                                            imageView.setImageResource(R.drawable.banner_indicator_selected)
                                        } else {
                                            imageView.setImageResource(R.drawable.banner_indicator_unselected)
                                        }
                                        roomBannerIndicatorLayout.addView(imageView, layoutParams)
                                    }
                                }

                                override fun onPageScrollStateChanged(state: Int) {}
                            })
                            roomBanner.setImageLoader(BannerImageLoader())
                                    .setBannerStyle(0)
                                    .setOnBannerListener(object : OnBannerListener {
                                        // Opens the zoom screen with the full image list and the
                                        // tapped position, so the viewer can page through all
                                        // images starting from that one.
                                        override fun OnBannerClick(position: Int) {
                                            ARouter.getInstance()
                                                    .build("/activity/zoom")
                                                    .withStringArrayList("zoomUrlList", result.basic.imageList)
                                                    .withInt("zoomUrlPosition", position)
                                                    .navigation()
                                        }
                                    })
                                    .setImages(result.basic.imageList)
                                    .start()
                        }

                        roomTitle.text = result.basic.title
                        val price = TextUtil.formatFloat(result.basic.price)
                        val studentPrice = TextUtil.formatFloat(result.basic.studentPrice)
                        // Both price lines are the currency sign, the formatted amount and a
                        // time-slot suffix; the suffix comes from AppChannel.timeSlotLabel with
                        // this screen's reservation type and the room's category.
                        roomStuPrice.text = getString(R.string.rmb) + studentPrice + AppChannel.timeSlotLabel(reservationType, result.basic.category)
                        roomPrice.text = "非学生价 " + getString(R.string.rmb) + price + AppChannel.timeSlotLabel(reservationType, result.basic.category)

                        // For category 0 the real address is replaced by a notice that it is given
                        // after ordering, with a tip icon; other categories show the address from
                        // the response.
                        if(result.basic.category == 0){
                            roomAddress.text = "具体地址在下单后告知"
                            roomAddressImageView.setImageResource(R.mipmap.room_address_tip)
                        }else{
                            roomAddress.text = result.basic.address
                        }
                        ImageLoader2.with(context)
                                .load(result.basic.mapImageUrl)
                                .into(addressImage)
                        // Tapping the map image opens the map screen in locate-only mode at the
                        // room's longitude and latitude.
                        addressImage.setOnClickListener {
                            ARouter.getInstance()
                                    .build("/search/map")
                                    .withBoolean("onlyLocate", true)
                                    .withDouble("longitude", result.basic.longitude)
                                    .withDouble("latitude", result.basic.latitude)
                                    .navigation()
                        }
                        // Tile width is a fifth of the screen width minus the page's left and
                        // right margins; for a 1080 px screen with 48 px margins each side that is
                        // (1080 − 96) / 5 = 196 px per tile. The same layoutParams instance is
                        // shared by every tile below.
                        val layoutWidth = SystemInfo.getScreenWidth(context) - resources.getDimensionPixelSize(R.dimen.margin_page_left) - resources.getDimensionPixelSize(R.dimen.margin_page_right)
                        val itemWidth = layoutWidth / 5
                        val layoutParams = LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
                        //房间标签
                        if (result.basic != null && result.basic.featureList != null && result.basic.featureList.size > 0) {
                            // Each label's icon URL is looked up in roomLabelMap using the label
                            // text itself as the key, and null labels are skipped without adding a
                            // tile.
                            for (item in result.basic.featureList) {
                                val tipView = layoutInflater.inflate(R.layout.item_room_detail_amenity_view, null)
                                val textView = tipView.findViewById(R.id.amenityTextView) as TextView
                                val imageView = tipView.findViewById(R.id.amenityImageView) as ImageView
                                if (item != null) {
                                    ImageLoader2.with(context)
                                            .load(result.basic.roomLabelMap[item])
                                            .into(imageView)
                                    textView.text = item
                                    textView.isClickable = false
                                    roomDetailLabelLayout.addView(tipView, layoutParams)
                                }
                            }
                        }

                        //显示tips需求
                        if (TextUtils.isEmpty(result.basic.tips)) {
                            ViewUtils.hide(roomDetailTipText)
                        } else {
                            ViewUtils.show(roomDetailTipText)
                            roomDetailTipText.text = result.basic.tips
                        }

                        // With no free amenities the first branch does nothing, so amenityLayout
                        // stays empty.
                        if (result.amenity == null || result.amenity.free == null || result.amenity.free.isEmpty()) {
                        } else if (result.amenity.free.size <= 4) {
                            for (type in result.amenity.free) {
                                val tipView = layoutInflater.inflate(R.layout.item_room_detail_amenity_view, null)
                                val textView = tipView.findViewById(R.id.amenityTextView) as TextView
                                val imageView = tipView.findViewById(R.id.amenityImageView) as ImageView
                                ImageLoader2.with(context).load(type.iconUrl).into(imageView)
                                textView.text = type.name
                                textView.isClickable = false
                                amenityLayout.addView(tipView, layoutParams)
                            }
                        } else {
                            // With five or more free amenities, indices 0 to 4 are inflated and
                            // the fifth tile becomes a "more" button. With 7 amenities, tiles 0 to
                            // 3 show icons and names, and tile 4 hides its own icon and name and
                            // shows moreText.
                            for (i in 0..4) {
                                val type = result.amenity.free[i]

                                val tipView = layoutInflater.inflate(R.layout.item_room_detail_amenity_view, null)
                                val textView = tipView.findViewById(R.id.amenityTextView) as TextView
                                val imageView = tipView.findViewById(R.id.amenityImageView) as ImageView
                                val moreText = tipView.moreText
                                ImageLoader2.with(context).load(type.iconUrl).into(imageView)
                                textView.text = type.name
                                textView.isClickable = false
                                if (i == 4) {
                                    ViewUtils.invisible(textView)
                                    ViewUtils.invisible(imageView)
                                    ViewUtils.show(moreText)
                                    // Tapping "more" clears the layout and adds a tile for every
                                    // free amenity, so with 7 amenities the layout then holds 7
                                    // tiles and no "more" tile.
                                    tipView.setOnClickListener(View.OnClickListener {
                                        amenityLayout.removeAllViews()
                                        for (item in result.amenity.free) {
                                            val tipView = layoutInflater.inflate(R.layout.item_room_detail_amenity_view, null)
                                            val textView = tipView.findViewById(R.id.amenityTextView) as TextView
                                            val imageView = tipView.findViewById(R.id.amenityImageView) as ImageView
                                            ImageLoader2.with(context).load(item.iconUrl).into(imageView)
                                            textView.text = item.name
                                            textView.isClickable = false
                                            amenityLayout.addView(tipView, layoutParams)
                                        }
                                    })
                                }

                                amenityLayout.addView(tipView, layoutParams)
                            }
                            for (i in result.amenity.free.indices) {

                            }
                        }

                        if (result.amenity == null || result.amenity.noFree == null || result.amenity.noFree.isEmpty()) {

                        } else {
                            // The outer container for paid amenities is shown only when that list
                            // is non-empty, and each paid amenity gets one tile.
                            ViewUtils.show(notFreeOutLayout)
                            for (type in result.amenity.noFree) {
                                val tipView = layoutInflater.inflate(R.layout.item_room_detail_amenity_view, null)
                                val textView = tipView.findViewById(R.id.amenityTextView) as TextView
                                val imageView = tipView.findViewById(R.id.amenityImageView) as ImageView
                                ImageLoader2.with(context).load(type.iconUrl).into(imageView)
                                textView.text = type.name
                                textView.isClickable = false
                                notFreeLayout.addView(tipView, layoutParams)
                            }
                        }
                        //周边学校
                        if (result.nearlySchoolList != null) {
                            // One text item per nearby school, sized to its content rather than to
                            // the fixed tile width.
                            for (item in result.nearlySchoolList) {
                                val textParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT)
                                val tipView = layoutInflater.inflate(R.layout.item_room_detail_school_textview, null)
                                val textView = tipView.findViewById(R.id.filterTextView) as TextView
                                textView.text = item
                                textView.isClickable = false
                                roomDetailSchoolLayout.addView(tipView, textParams)
                            }
                        }

                        // Only the first comment in the list is displayed; the remaining comments
                        // are reached through moreCommentView, which opens the all-comments screen
                        // for this room.
                        if (result.comment.commentList != null && result.comment.commentList.size > 0) {
                            ViewUtils.show(commentHeadLayout)
                            ViewUtils.show(commentLayout)
                            ViewUtils.show(commentLine)
                            ViewUtils.show(moreCommentView)
                            val item = result.comment.commentList[0]
                            if(item.memberShip){
                                ViewUtils.show(commentVip)
                            }

                            scoreTextView.text = "综合评分：" + result.comment.avgStar
                            if(item.memberShip){
                                ViewUtils.show(commentVip)
                            }
                            // The user's avatar URL is used only when it is present and the
                            // comment is not anonymous; otherwise a local icon is drawn in a
                            // circle.
                            if (item.headImageUrl != null && !item.anonymous) {
                                commentUserImage.loadCircleUrl(item.headImageUrl)
                            } else {
                                commentUserImage.loadCircleResource(R.mipmap.icon)
                            }
                            commentUserName.text = item.name
                            commentDate.text = item.createDate
                            commentContent.text = item.content
                            moreCommentView.setOnClickListener {
                                ARouter.getInstance()
                                        .build("/comment/all")
                                        .withInt("roomId",roomId)
                                        .navigation()
                            }
                            // The official reply line is shown only when the reply text is
                            // non-empty.
                            if (!TextUtils.isEmpty(item.reply)) {
                                commentReply.text = "官方回复：" + item.reply
                                ViewUtils.show(commentReply)
                            }
                            val imageViews = arrayOf(commentImage1, commentImage2, commentImage3)
                            if (item.imageList != null && item.imageList.isNotEmpty()) {
                                val size = item.imageList.size
                                // At most three images are shown because there are three image
                                // views; with 5 images only indices 0 to 2 are loaded, yet tapping
                                // the third opens the zoom screen at position 2 with all 5 URLs.
                                for (i in 0 until size) {
                                    if (i < imageViews.size) {
                                        imageViews[i].loadRoundedUrl(item.imageList[i], 5)
                                        ViewUtils.show(imageViews[i])
                                        imageViews[i].setOnClickListener {
                                            ARouter.getInstance()
                                                    .build("/activity/zoom")
                                                    .withStringArrayList("zoomUrlList", item.imageList)
                                                    .withInt("zoomUrlPosition", i)
                                                    .navigation()
                                        }
                                    }
                                }
                            }
                        }

                        // The availability section is hidden only when both today and tomorrow are
                        // null; if only one is null, both clocks still receive their values,
                        // including the null.
                        if (result.availableTime.today == null && result.availableTime.tomorrow == null) {
                            ViewUtils.hide(watchViewLayout)
                            ViewUtils.hide(watchViewTipLayout)
                        } else {
                            watchViewToday.setTime(result.availableTime.today)
                            watchViewTomorrow.setTime(result.availableTime.tomorrow)
                        }
                    }

                    override fun onError(throwable: Throwable) {
                    }
                })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sends the same user and room body to the add endpoint when favor is true and to the remove
     * endpoint when it is false.
     */
    private fun sendFavor(id: Int, favor: Boolean) {
        val jsonObject = JSONObject()
        jsonObject.put("user_id", UserSession.userId)
        jsonObject.put("room_id", id)
        val call: RequestBuilder<JsonObject>
        if (favor) {
            call = ApiClient.getInstance()
                    .createService(ApiService::class.java)
                    .addFavorite(ApiClient.JsonBodies.createBody(jsonObject.toString()))

        } else {
            call = ApiClient.getInstance().createService(ApiService::class.java)
                    .removeFavorite(ApiClient.JsonBodies.createBody(jsonObject.toString()))
        }
        call.subscribe(this, object : ApiCallback<JsonObject>() {
            override fun onSuccess(result: JsonObject) {
                // The Gson result is re-parsed into an org.json object through its string form so
                // that optBoolean can read "status", which yields false when the key is missing or
                // not a boolean.
                val jsonObject = JSONObject(result.toString())
                // Only a true status shows a toast and updates the button; a false status leaves
                // the favorite state unchanged without telling the user.
                if (jsonObject.optBoolean("status")) {
                    if (favor) {
                        Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context, "取消收藏", Toast.LENGTH_SHORT).show()
                        // Only a removal broadcasts REFRESH_FAVOR_LIST, so any favorites list
                        // listening on the event bus can drop this room.
                        EventBus.getDefault().post(AppEvent.REFRESH_FAVOR_LIST)
                    }
                    // The button's selected state is set to the requested value, matching the
                    // server only after it has confirmed the change.
                    favorView.isSelected = favor
                }
            }

            override fun onError(throwable: Throwable) {}
        })
    }
}
