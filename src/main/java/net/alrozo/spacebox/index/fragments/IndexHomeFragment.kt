/*
 * Runs the home screen: a list of recommended rooms whose header holds a banner, rental-period
 * tabs, a location button, room-type checkboxes and a horizontal tag list. Home data loads from
 * the server when the view is built, and again on resume or unhide while visible. The payload
 * drives the banner, the tags, the rooms and the time of the selected tab. A single SearchParam
 * collects what the header controls and the EventBus handlers set, mirrored into the shared
 * CampusConfig object, and is handed to the search, address and map screens through ARouter. On a
 * first launch, the promotion request runs before the app-version check; otherwise the version
 * check runs directly.
 */
package net.alrozo.spacebox.index.fragments

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.PathShape
import android.os.Bundle
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.congmingzufang.spacebox.R
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader
import net.alrozo.spacebox.BaseFragment
import net.alrozo.spacebox.ResourceIds
import net.alrozo.spacebox.adapter.RoomListAdapter
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.config.CampusConfig
import net.alrozo.spacebox.config.RouteMap
import net.alrozo.spacebox.data.Coordinate
import net.alrozo.spacebox.data.PhoneData
import net.alrozo.spacebox.data.SearchParam
import net.alrozo.spacebox.dialog.PromotionDialog
import net.alrozo.spacebox.event.ItemState
import net.alrozo.spacebox.event.UniversityEvent
import net.alrozo.spacebox.helper.SPHelper
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.index.adapter.IndexChosenAdapter
import net.alrozo.spacebox.index.data.IndexHome
import net.alrozo.spacebox.index.data.IndexHomePromotion
import net.alrozo.spacebox.index.data.RentTime
import net.alrozo.spacebox.index.event.AddressEvent
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.image.ImageLoader2
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient.JsonBodies
import net.alrozo.spacebox.wecashlibrary.service.UpdateApkService
import net.alrozo.spacebox.wecashlibrary.util.SystemInfo
import net.alrozo.spacebox.wecashlibrary.widget.BaseDialog
import java.util.Calendar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.backgroundDrawable
import org.json.JSONException
import org.json.JSONObject

/**
 * Listens to its own header views for clicks and checkbox changes, telling them apart by identity
 * in onClick and onCheckedChanged.
 */
class IndexHomeFragment : BaseFragment(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Latest home payload. The time tabs read their rent periods from it, so before the first
     * successful load a tab click only moves the indicator.
     */
    var indexHome: IndexHome? = null
    lateinit var roomListAdapter: RoomListAdapter
    var chosenAdapter: IndexChosenAdapter? = null
    /**
     * Selected time tab: 0 hour, 1 night, 2 day. Each successful load replays a click on this tab.
     */
    private var selectedTimeIndex: Int = 0
    /**
     * Set to true when a date arrives from dateChangeEvent or filterEvent, and cleared by any tab
     * click. While true, a reload does not replay the tab click, so the server's default period
     * does not overwrite the chosen date.
     */
    private var timeChanged: Boolean = false
    /**
     * Tag names from the last payload that had a tag list, passed as tagArray to the search result
     * screen.
     */
    private var tagNames: ArrayList<String> = arrayListOf()
    /**
     * The one search state object. It is shared with chosenAdapter in initView, changed in place
     * by the handlers below, and passed as a Parcelable on navigation.
     */
    private var searchParam = SearchParam()
    /**
     * Header inflated in initView and added to roomListAdapter. Every handler looks up its views
     * here, so none may run before initView.
     */
    lateinit var headerView: View


    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * The isVisible check keeps a hidden fragment from reloading. This reload shows no loading
     * indicator.
     */
    override fun onResume() {
        super.onResume()
        if (isVisible) {
            loadIndexHome(false)
        }
    }

    /**
     * Fragments swapped with show and hide do not resume, so becoming unhidden triggers the same
     * quiet reload.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            loadIndexHome(false)
        }
    }

    override val layoutId: Int get() {
        return R.layout.fragment_index_box
    }

    /**
     * The header must be inflated first, because setupOvalView and every listener below look up
     * views inside it. The header is inflated without a parent and attached only as a list header.
     */
    override fun initView() {
        headerView = layoutInflater.inflate(R.layout.item_fragment_index_box_header, null)
        setupOvalView()
        headerView.findViewById<TextView>(ResourceIds.Id.indexTimeHour).setOnClickListener(this)
        headerView.findViewById<TextView>(ResourceIds.Id.indexTimeNight).setOnClickListener(this)
        headerView.findViewById<TextView>(ResourceIds.Id.indexTimeDay).setOnClickListener(this)
        headerView.findViewById<ImageView>(ResourceIds.Id.imgBtnPosition).setOnClickListener(this)
        headerView.findViewById<CardView>(ResourceIds.Id.timeCardView).setOnClickListener(this)
        // Built with the application context, not the activity. The same searchParam instance is
        // then handed to the adapter.
        chosenAdapter = IndexChosenAdapter(activity!!.applicationContext)

        chosenAdapter!!.setSearchParam(searchParam)
        headerView.findViewById<RecyclerView>(ResourceIds.Id.chosenRecyclerView).layoutManager = LinearLayoutManager(activity!!.applicationContext, LinearLayoutManager.HORIZONTAL, false)
        headerView.findViewById<RecyclerView>(ResourceIds.Id.chosenRecyclerView).adapter = chosenAdapter
        // Unlike the header, the recommend list lives in the fragment's own view, so view must
        // already exist when initView runs.
        roomListAdapter = RoomListAdapter(activity!!.applicationContext, false, "recommend-home")
        view!!.findViewById<RecyclerView>(ResourceIds.Id.recommendRecyclerView).layoutManager = LinearLayoutManager(activity!!.applicationContext)
        view!!.findViewById<RecyclerView>(ResourceIds.Id.recommendRecyclerView).adapter = roomListAdapter
        roomListAdapter.addHeaderView(headerView)

        //第一次启动加载
        if (firstLaunch) loadPromotion() else fetchAppVersion()

        // This is the only load that shows the loading indicator. Resume and unhide pass false.
        loadIndexHome(true)

        //恢复一下默认时间地址信息
        headerView.findViewById<TextView>(ResourceIds.Id.btnPosition).text = CampusConfig.schoolName ?: ""
        // The location label falls back to an empty string when CampusConfig has no school name.
        headerView.findViewById<TextView>(ResourceIds.Id.btnReservation).setOnClickListener(this)
        headerView.findViewById<CheckBox>(ResourceIds.Id.checkHotel).setOnCheckedChangeListener(this)
        headerView.findViewById<CheckBox>(ResourceIds.Id.checkHomeStay).setOnCheckedChangeListener(this)
        headerView.findViewById<TextView>(ResourceIds.Id.btnPosition).setOnClickListener(this)
        headerView.findViewById<TextView>(ResourceIds.Id.btnTime).setOnClickListener(this)
    }

    /**
     * 按所选租期同步时间信息和搜索参数
     */
    private fun applyTimeSelection(timeShare: RentTime?, reservationType: Int) {
        // A null period leaves everything unchanged, including the btnTime label. A period missing
        // its startTime, endTime or display throws at the !! operators.
        if (null != timeShare) {
            CampusConfig.defaultReservationType = reservationType
            CampusConfig.updateWorldDate(
                    timeShare.startTime!!,
                    timeShare.endTime!!,
                    timeShare.duration,
                    timeShare.display!!)
            // Fields are read back from CampusConfig after updateWorldDate so searchParam holds
            // exactly what was stored there, the same way dateChangeEvent does.
            searchParam.apply {
                // The !! holds because defaultReservationType was assigned two lines above.
                timeType = CampusConfig.defaultReservationType!!
                startTime = CampusConfig.worldStartDate
                duration = CampusConfig.worldDuration
                showTime = CampusConfig.worldDateLabel
            }
            // The time button shows the same label that was just stored in searchParam.
            headerView.findViewById<TextView>(ResourceIds.Id.btnTime).text = searchParam.showTime
        }
    }


    /**
     * selectedTimeIndex and the reservation type passed on differ per tab: hour is index 0 with
     * type 1, night is index 1 with type 0, and day is index 2 with type 2.
     */
    override fun onClick(v: View?) {
        // Each branch compares by identity against findViewById on headerView, so only the exact
        // header views match. Any other view falls through to the empty else.
        when {
            v === headerView.findViewById<TextView>(ResourceIds.Id.indexTimeHour) -> {
                // A tab click drops timeChanged, so the next reload replays this tab again.
                timeChanged = false
                selectedTimeIndex = 0
                applyTimeSelection(indexHome?.currentDay?.timeShare, 1)
                ViewUtils.show(headerView.findViewById<FrameLayout>(ResourceIds.Id.indexIndicatorHour))
                ViewUtils.hide(headerView.findViewById<FrameLayout>(ResourceIds.Id.indexIndicatorDay))
                ViewUtils.hide(headerView.findViewById<FrameLayout>(ResourceIds.Id.indexIndicatorNight))
            }
            v === headerView.findViewById<TextView>(ResourceIds.Id.indexTimeNight) -> {
                timeChanged = false
                selectedTimeIndex = 1
                applyTimeSelection(indexHome?.currentDay?.nightRent, 0)
                ViewUtils.show(headerView.findViewById<FrameLayout>(ResourceIds.Id.indexIndicatorNight))
                ViewUtils.hide(headerView.findViewById<FrameLayout>(ResourceIds.Id.indexIndicatorDay))
                ViewUtils.hide(headerView.findViewById<FrameLayout>(ResourceIds.Id.indexIndicatorHour))
            }
            v === headerView.findViewById<TextView>(ResourceIds.Id.indexTimeDay) -> {
                timeChanged = false
                selectedTimeIndex = 2
                applyTimeSelection(indexHome?.currentDay?.dailyRent, 2)
                ViewUtils.show(headerView.findViewById<FrameLayout>(ResourceIds.Id.indexIndicatorDay))
                ViewUtils.hide(headerView.findViewById<FrameLayout>(ResourceIds.Id.indexIndicatorNight))
                ViewUtils.hide(headerView.findViewById<FrameLayout>(ResourceIds.Id.indexIndicatorHour))
            }
            v === headerView.findViewById<TextView>(ResourceIds.Id.btnReservation) -> {
                // Feature filters are cleared before leaving, so the result screen starts from the
                // time, location and room type only.
                searchParam.featureList.clear()
                ARouter.getInstance()
                        .build("/search/result")
                        .withStringArrayList("tagArray", tagNames)
                        .withParcelable("searchParam", searchParam)
                        .navigation()
            }
            v === headerView.findViewById<TextView>(ResourceIds.Id.btnPosition) -> ARouter.getInstance()
                    .build("/address/change")
                    .withParcelable("searchParam", searchParam).navigation()
            // The !! throws if no reservation type was ever set, that is, if no tab period and no
            // filter or time event has been applied yet.
            v === headerView.findViewById<TextView>(ResourceIds.Id.btnTime) -> ARouter.getInstance()
                    .build("/activity/pickDate")
                    .withBoolean("chageAppDate", true)
                    .withInt("reservationType", CampusConfig.defaultReservationType!!)
                    .navigation()
            v === headerView.findViewById<ImageView>(ResourceIds.Id.imgBtnPosition) -> ARouter.getInstance()
                    .build("/search/map")
                    .withParcelable("searchParam", searchParam).navigation()
            v === headerView.findViewById<CardView>(ResourceIds.Id.timeCardView) -> {

            }
            else -> {
            }
        }
    }

    /**
     * roomType depends on both boxes: only hotel checked gives 1, only homestay checked gives 0,
     * and both or neither give ROOM_NOTYPE. Each branch reads the other box's current state. For
     * example, checking hotel while homestay is already checked yields ROOM_NOTYPE.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when {
            buttonView === headerView.findViewById<CheckBox>(ResourceIds.Id.checkHotel) -> if (isChecked) {
                if (headerView.findViewById<CheckBox>(ResourceIds.Id.checkHomeStay).isChecked) {
                    //多选
                    searchParam.roomType = SearchParam.ROOM_NOTYPE
                } else {
                    searchParam.roomType = 1
                }
            } else {
                if (headerView.findViewById<CheckBox>(ResourceIds.Id.checkHomeStay).isChecked) {
                    searchParam.roomType = 0
                } else {
                    searchParam.roomType = SearchParam.ROOM_NOTYPE

                }
            }
            buttonView === headerView.findViewById<CheckBox>(ResourceIds.Id.checkHomeStay) -> if (isChecked) {
                if (headerView.findViewById<CheckBox>(ResourceIds.Id.checkHotel).isChecked) {
                    //多选
                    searchParam.roomType = SearchParam.ROOM_NOTYPE
                } else {
                    searchParam.roomType = 0
                }
            } else {
                if (headerView.findViewById<CheckBox>(ResourceIds.Id.checkHotel).isChecked) {
                    searchParam.roomType = 1
                } else {
                    searchParam.roomType = SearchParam.ROOM_NOTYPE
                }
            }
        }
    }

    /**
     * Builds a white header background with a curved edge, sized to the screen width and the
     * index_ovalView_height dimension.
     */
    private fun setupOvalView() {
        val ovalHeight = resources.getDimensionPixelSize(R.dimen.index_ovalView_height)
        val width = SystemInfo.getScreenWidth(activity!!)

        val ovalView = headerView.findViewById<View>(ResourceIds.Id.ovalView)
        ovalView.layoutParams.height = ovalHeight


        // The path runs down the left side, across the bottom and up the right side, then returns
        // to the top-left corner along a quadratic curve. The curve's control point is at twice
        // the height. For a height of 100, the control y is 200, so the curve's midpoint lies at y
        // 100 and touches the bottom edge at x = width / 2. The fill is the two lower-corner
        // regions below this arc.
        val path = Path()
        path.moveTo(0f, 0f)
        path.lineTo(0f, ovalHeight.toFloat())
        path.lineTo(width.toFloat(), ovalHeight.toFloat())
        path.lineTo(width.toFloat(), 0f)
        //圆弧参数的计算；
        path.quadTo(width / 2f, (ovalHeight * 2).toFloat(), 0f, 0f)

        // The standard size equals the path's extent, so the shape draws at 1:1 in a view of that
        // size.
        val shape = PathShape(path, width.toFloat(), ovalHeight.toFloat())
        val shapeDrawable = ShapeDrawable(shape)
        shapeDrawable.paint.isAntiAlias = true
        //背景颜色
        shapeDrawable.paint.color = Color.WHITE
        shapeDrawable.paint.style = Paint.Style.FILL
        ovalView.backgroundDrawable = shapeDrawable
    }

    /**
     * 获取首页数据
     */
    private fun loadIndexHome(showLoading: Boolean) {
        // The body carries the chosen city, the user id under "code" and the CampusConfig
        // coordinate. The coordinate goes to JSON through Gson and is parsed back, so it nests as
        // an object rather than a string. A JSONException is only printed, and the request still
        // goes out with the fields put so far.
        val jsonObject = JSONObject()

        try {
            jsonObject.put("city", searchParam.choiceCity)
            jsonObject.put("code", UserSession.userId)
            jsonObject.put("coordinate", JSONObject(Gson().toJson(CampusConfig.coordinate)))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val api = ApiClient.getInstance().createService(ApiService::class.java)
        // On success, the payload replaces indexHome and the banner, tags and rooms are rebuilt
        // from it.
        api.getHome(JsonBodies.createBody(jsonObject.toString())).setShowLoading(showLoading).subscribe(this, object : ApiCallback<IndexHome>() {

            override fun onSuccess(data: IndexHome) {
                indexHome = data

                //设置 轮播图
                val images = arrayListOf<String?>()
                // The image list keeps slide order, so a banner position indexes the same slide in
                // BannerClickListener.
                for (slide in data.slideList) {
                    images.add(slide.picUrl)
                }
                // The banner is reconfigured on each load, with a fresh click listener bound to
                // this payload.
                headerView.findViewById<Banner>(ResourceIds.Id.indexBanner).setImageLoader(GlideBannerImageLoader())
                        .setBannerStyle(0)
                        .setOnBannerListener(BannerClickListener(data))
                        .setImages(images).start()


                //通过点击实现自动填充
                if (!timeChanged) {
                    // performClick runs onClick at once, which reapplies the tab's period from the
                    // new indexHome and resets timeChanged to false. Any value other than 0 to 2
                    // does nothing.
                    when (selectedTimeIndex) {
                        0 -> headerView.findViewById<TextView>(ResourceIds.Id.indexTimeHour).performClick()
                        1 -> headerView.findViewById<TextView>(ResourceIds.Id.indexTimeNight).performClick()
                        2 -> headerView.findViewById<TextView>(ResourceIds.Id.indexTimeDay).performClick()
                        else -> {
                        }
                    }
                }

                // The !! holds because initView creates chosenAdapter before the first load.
                chosenAdapter!!.replaceAll(data.tagList)
                roomListAdapter.replaceAll(data.recommendRoomList)
                // When the payload has no tag list, the previous tagNames stay in place.
                if (data.tagList != null) {
                    tagNames.clear()
                    for (tag in data.tagList) {
                        tagNames.add(tag.name)
                    }
                }
            }

            // On failure, the error is logged and indexHome and the lists keep their previous
            // contents.
            override fun onError(throwable: Throwable) {
                Log.d("http error", "throwable==$throwable")
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addressEvent(addressEvent: AddressEvent) {
        // The label comes from the event, but the search fields are read from CampusConfig. Each
        // !! throws if that CampusConfig value is null.
        headerView.findViewById<TextView>(ResourceIds.Id.btnPosition).text = addressEvent.address
        searchParam.choiceAddress = CampusConfig.address!!
        searchParam.choiceName = CampusConfig.schoolName!!
        searchParam.choiceCoordinate = CampusConfig.coordinate
        searchParam.choiceCity = CampusConfig.city!!
        searchParam.choiceProvice = CampusConfig.province!!

        // The city and province are mirrored into choiceCity and choiceProvince, as in
        // universityChange, before the customer-service number is refreshed for that city.
        CampusConfig.choiceCity = CampusConfig.city!!
        // The city and province are mirrored into CampusConfig's choice fields.
        CampusConfig.choiceProvince = CampusConfig.province!!
        updateCity(CampusConfig.city!!)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun universityChange(address: UniversityEvent) {
        // Only events whose selected flag is false change the location. Others are ignored.
        if (!address.selected) {
            val nearbyAddress = address.university
            headerView.findViewById<TextView>(ResourceIds.Id.btnPosition).text = nearbyAddress.name
            searchParam.choiceName = nearbyAddress.name
            searchParam.choiceAddress = nearbyAddress.address
            // Coordinate takes longitude first, then latitude.
            searchParam.choiceCoordinate = Coordinate(nearbyAddress.longitude, nearbyAddress.latitude)
            searchParam.choiceCity = nearbyAddress.city
            searchParam.choiceProvice = nearbyAddress.province
            CampusConfig.apply {
                choiceCity = nearbyAddress.city
                choiceProvince = nearbyAddress.province
            }
            updateCity(searchParam.choiceCity)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dateChangeEvent(datePick: ItemState) {
        // The == true comparison treats a null changeAppDate as false.
        if (datePick.changeAppDate == true) {
            // Any null among startDate, endDate, duration or label throws here.
            CampusConfig.updateWorldDate(datePick.startDate!!, datePick.endDate!!, datePick.duration!!, datePick.label!!)
            headerView.findViewById<TextView>(ResourceIds.Id.btnTime).text = CampusConfig.worldDateLabel
            searchParam.apply {
                startTime = CampusConfig.worldStartDate
                duration = CampusConfig.worldDuration
                showTime = CampusConfig.worldDateLabel
            }
            //说明是在app 内部调用到
            timeChanged = true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun filterEvent(filterParam: SearchParam) {
        // The click must come first. It applies the tab's server period and clears timeChanged,
        // and the copy below then overwrites those values with the filter's. The types map as in
        // onClick: 0 night, 1 hour, 2 day. Any other type clicks nothing, but its fields are still
        // copied.
        when (filterParam.timeType) {
            0 -> headerView.findViewById<TextView>(ResourceIds.Id.indexTimeNight).performClick()
            1 -> headerView.findViewById<TextView>(ResourceIds.Id.indexTimeHour).performClick()
            2 -> headerView.findViewById<TextView>(ResourceIds.Id.indexTimeDay).performClick()
        }
        searchParam.timeType = filterParam.timeType
        searchParam.startTime = filterParam.startTime
        searchParam.duration = filterParam.duration
        searchParam.showTime = filterParam.showTime
        searchParam.endTime = filterParam.endTime
        //updateReservationType
        CampusConfig.defaultReservationType = searchParam.timeType
        CampusConfig.updateWorldDate(
                searchParam.startTime,
                searchParam.endTime,
                searchParam.duration,
                searchParam.showTime
        )
        headerView.findViewById<TextView>(ResourceIds.Id.btnTime).text = CampusConfig.worldDateLabel
        //说明是在app 内部调用到
        timeChanged = true
    }

    /**
     * 获取首页营销信息
     */
    private fun loadPromotion() {
        // The request carries the chosen city and province, plus user_id only for a logged-in
        // user. A JSONException is printed and the request is still sent.
        val data = JSONObject()
        try {
            data.put("city", searchParam.choiceCity)
            data.put("province", searchParam.choiceProvice)
            if (UserSession.isLoggedIn) {
                data.put("user_id", UserSession.userId)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val api = ApiClient.getInstance().createService(ApiService::class.java)
        api.getPromotions(JsonBodies.createBody(data.toString())).setShowLoading(false).subscribe(this, object : ApiCallback<IndexHomePromotion>() {
            override fun onSuccess(data: IndexHomePromotion) {
                // The dialog needs both a true status and an available flag. A missing data object
                // counts as unavailable.
                if (data.status && data.data?.available == true) {
                    ImageLoader2.with(activity!!).load(data.data?.imageUrl)
                            .into(object : SimpleTarget<Drawable>() {
                                override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable>?) {
                                    // firstLaunch is cleared only once the promotion image has
                                    // loaded. If no image loads, the next instance runs the
                                    // promotion request again.
                                    firstLaunch = false
                                    PromotionDialog(activity!!, data).show()
                                }
                            })
                }
                // The version check follows the promotion response whether it succeeds or fails,
                // and does not wait for the image.
                fetchAppVersion()
            }

            override fun onError(throwable: Throwable) {
                fetchAppVersion()
            }
        })
    }


    /**
     * 获取版本信息的接口
     */
    private fun fetchAppVersion() {
        // Runs only with an attached, unfinished activity, because the request and both dialogs
        // need it.
        if (activity != null && !activity!!.isFinishing) {
            val data = JSONObject()
            try {
                // The request sends the local version name and two fixed source strings.
                data.put("version_number", SystemInfo.getVersionName(activity!!))
                data.put("source_mark", "Android")
                data.put("source_code", "HUAWEI")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val api = ApiClient.getInstance().createService(ApiService::class.java)
            api.getVersionInfo(JsonBodies.createBody(data.toString())).setShowLoading(false).subscribe(this, object : ApiCallback<JsonObject>() {
                override fun onSuccess(result: JsonObject) {
                    // The Gson object is reparsed with org.json so the opt calls can fill
                    // defaults. Missing fields become an empty string, false or 0.
                    val jsonObject = JSONObject(result.toString())

                    val title = jsonObject.optString("title")
                    val content = jsonObject.optString("content")
                    val url = jsonObject.optString("url")
                    //是否可以取消
                    val forcible = jsonObject.optBoolean("forcible")
                    // With the default of 0, no dialog appears, because Android version codes are
                    // positive.
                    val versionCode = jsonObject.optInt("version_code", 0)

                    //本地versionCode<更新的
                    //更新到最新，没有可更新的，就不要提醒版本更新
                    if (SystemInfo.getVersionCode(context!!)<versionCode) {
                        //是否是强制更新： 强制更新必须弹出
                        if (forcible) {
                            // A forced update gets only a confirm button and cannot be cancelled.
                            BaseDialog.Builder(activity)
                                    .setTitle(title)
                                    .setMessage(content)
                                    .setRightButton("确定") { dialog, which ->
                                        UpdateApkService.start(context!!, url)
                                        dialog.dismiss()
                                    }
                                    .setRightTextColor(resources.getColor(R.color.TextRed))
                                    .setCancelable(false)
                                    .create()
                        } else {
                            // Non-forced prompts are limited to once per day. The stored value is
                            // today's local midnight in milliseconds, written before the dialog is
                            // built. A second check the same day finds an equal value and skips;
                            // the next day's midnight differs, so the prompt comes back.
                            val sp = SPHelper.obtain(context!!)
                            val time = sp.get<Long>("updateTime", 0L)
                            val today = Calendar.getInstance()
                            today.set(Calendar.HOUR_OF_DAY, 0)
                            today.set(Calendar.MINUTE, 0)
                            today.set(Calendar.SECOND, 0)
                            today.set(Calendar.MILLISECOND, 0)
                            if (time != today.timeInMillis) {
                                sp.put("updateTime", today.timeInMillis)
                                //能取消
                                BaseDialog.Builder(activity)
                                        .setTitle(title)
                                        .setMessage(content)
                                        .setLeftButton("取消", DismissClickListener)
                                        .setRightButton("确定") { dialog, which ->
                                            UpdateApkService.start(context!!, url)
                                            dialog.dismiss()
                                        }
                                        .setRightTextColor(resources.getColor(R.color.TextRed))
                                        .create()
                            }

                        }

                    }

                }

                override fun onError(throwable: Throwable) {

                }
            })
        }
    }


    /**
     * Asks for the customer-service phone of the given city with default loading settings. Unlike
     * the other requests, the subscription is not passed this fragment. The result lands in
     * UserSession through PhoneDataCallback.
     */
    fun updateCity(city: String) {
        val jsonObject = JSONObject()
        jsonObject.put("city", city)

        val api = ApiClient.getInstance().createService(ApiService::class.java)
        api.getCustomerServicePhone(JsonBodies.createBody(jsonObject.toString()))
                .subscribe(PhoneDataCallback())

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Loads banner images with ImageLoader2, stretched with FIT_XY to fill the banner. A null
     * context or image view throws at the !! operators.
     */
    class GlideBannerImageLoader : ImageLoader() {
        override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
            loadImage(context, path, imageView)
        }

        fun loadImage(context: Context?, path: Any?, bannerImage: ImageView?) {
            bannerImage!!.scaleType = ImageView.ScaleType.FIT_XY
            ImageLoader2.with(context!!).load(path).into(bannerImage)
        }
    }

    /**
     * Holds the payload from the load that built the banner. A slide's pathUrl is looked up in
     * RouteMap.routes. An empty or unmapped path does nothing. A logged-out user is sent to login
     * instead of the mapped route.
     */
    class BannerClickListener(private val home: IndexHome) : OnBannerListener {
        override fun OnBannerClick(position: Int) {
            val src = home.slideList[position].pathUrl
            var router: String? = null
            if (!TextUtils.isEmpty(src)) {
                router = RouteMap.routes[src]
            }
            if (!TextUtils.isEmpty(router)) {
                if (!UserSession.isLoggedIn) {
                    ARouter.getInstance().build("/activity/login").navigation()
                } else {
                    ARouter.getInstance().build(router).navigation()
                }
            }
        }

    }

    /**
     * Shared dismiss action for the cancel button of the optional update dialog.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

    }

    companion object {

        /**
         * Held in the companion, so it is shared by every instance for the life of the process.
         * setFirstLaunch lets other code set it again.
         */
        private var firstLaunch = true
        private var autoLoad = true

        fun newInstance(): IndexHomeFragment {
            return IndexHomeFragment()
        }

        fun setFirstLaunch(firstLaunch: Boolean) {
            this.firstLaunch = firstLaunch
        }

    }

    /**
     * Stores the returned phone in UserSession only when status is true. Errors are dropped.
     */
    class PhoneDataCallback : ApiCallback<PhoneData>() {
        override fun onSuccess(result: PhoneData) {
            if (result.status) {
                UserSession.serviceNumber = result.phone
            }
        }

        override fun onError(throwable: Throwable) {

        }

    }


}
