/*
 * Lets the user edit the SearchParam passed in the "searchParam" intent extra (time type, room
 * type, ordering, house features and school), then posts the edited object on the default EventBus
 * and closes. Setup first wires listeners and then replays the saved choices with performClick, so
 * the same listeners both restore and record state. Filter choices are then fetched from the API
 * and built into feature and school chips. Most listeners write straight into the shared
 * searchParam, but features gather in selectedFeatures and are copied only on OK. Dates come back
 * from the picker route through dateChangeEvent.
 */
package net.alrozo.spacebox.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.congmingzufang.spacebox.R
import kotlinx.android.synthetic.main.activity_search_filter.*
import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.data.SearchFilter
import net.alrozo.spacebox.data.SearchParam
import net.alrozo.spacebox.event.ItemState
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchFilterActivity : BaseActivity() {

    /**
     * School text views; the click handler clears every entry here to keep a single school
     * selected.
     */
    val schoolViews = ArrayList<TextView>()
    /**
     * The four ordering views; clickListener treats a view as an ordering choice only if it is in
     * this list.
     */
    private val orderingViews = ArrayList<TextView>()
    /**
     * Keyed by the feature choice values the server returns; each value must be a key here,
     * because loadFilters looks up the icon with a non-null assertion.
     */
    private val featureIcons = mapOf("独立卫浴" to R.drawable.icon_feature_bathroom,
            "盒子电影房" to R.drawable.icon_feature_movie,
            "新上优质房源" to R.drawable.icon_feature_newroom,
            "懒人沙发" to R.drawable.icon_feature_sofa,
            "落地窗户" to R.drawable.icon_feature_window,
            "大独立阳台" to R.drawable.icon_feature_balcony)

    /**
     * Set in onCreate before anything reads it; every listener edits this one object, and it is
     * the object posted on OK.
     */
    private lateinit var searchParam: SearchParam

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_search_filter)
        searchParam = intent.getParcelableExtra<SearchParam>("searchParam")

        // Views are wired before the asynchronous filter request, so the time, room and ordering
        // choices work while chips load.
        setupViews()
        loadFilters()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun setupViews() {
        // Listeners go on before the performClick calls below, so restoring a saved choice also
        // writes it back into searchParam and blanks filterTimeView.
        filterTimeRadioGroup.setOnCheckedChangeListener(filterCheckListener)
        filterRoomTypeRadioGroup.setOnCheckedChangeListener(filterCheckListener)

        //时间类型
        when (searchParam.timeType) {
            // Codes match filterCheckListener: 0 night, 1 hour, 2 day; any other value leaves the
            // group unchecked.
            0 -> filterNightView.performClick()
            1 -> filterHourView.performClick()
            2 -> filterDayView.performClick()
        }
        //房间类型
        if (searchParam.roomType == SearchParam.ROOM_HOMESTAY) {
            filterHomeStayView.performClick()
        } else if (searchParam.roomType == SearchParam.ROOM_HOTAL) {
            filterHotelView.performClick()
        }

        //排序
        filterPriceView.tag = "price"
        filterAreaView.tag = "area"
        filterDistanceView.tag = "distance"
        filterDefaultView.tag = "default"
        orderingViews.add(filterPriceView)
        orderingViews.add(filterAreaView)
        orderingViews.add(filterDistanceView)
        orderingViews.add(filterDefaultView)
        // Attached before the replay below; an unknown ordering string leaves no view selected.
        orderingViews.forEach { it.setOnClickListener(clickListener) }
        when (searchParam.ordering) {
            "price" -> filterPriceView.performClick()
            "area" -> filterAreaView.performClick()
            "distance" -> filterDistanceView.performClick()
            "default" -> filterDefaultView.performClick()
        }

        // Must run after the radio replay, because that replay's listener blanks this text; an
        // empty text later blocks OK.
        if (TextUtils.isEmpty(searchParam.showTime)) {
            filterTimeView.text = ""
        } else {
            filterTimeView.text = searchParam.showTime
        }

        backView.setOnClickListener(clickListener)
        resetView.setOnClickListener(clickListener)
        okBtn.setOnClickListener(clickListener)
        filterTimeView.setOnClickListener(clickListener)
    }

    /**
     * Resets the param, then reapplies defaults through the views: hour time type, no features,
     * schools, or room type, and default ordering. If hour or default is already selected, the
     * replayed click does not change searchParam, leaving what reset() set.
     */
    private fun clearFilters() {
        searchParam.reset()
        // Emptied so OK needs a fresh date pick.
        filterTimeView.text = ""
        filterHourView.performClick()
        selectedFeatures.clear()
        featureViews.forEach {
            it.isSelected = false
            // Deselects the item two levels deep, mirroring the feature click handler, so views
            // and selectedFeatures agree.
            val group = it as ViewGroup
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                child.isSelected = false
                if (child is ViewGroup) {
                    for (j in 0 until child.childCount) {
                        val grandChild = child.getChildAt(j)
                        if (grandChild is CheckBox) grandChild.isChecked = false
                    }
                }
            }
        }
        schoolViews.forEach { it.isSelected = false }
        // clearCheck reports id -1, which filterCheckListener ignores, so roomType stays as
        // reset() left it.
        filterRoomTypeRadioGroup.clearCheck()
        filterDefaultView.performClick()
    }

    private val featureViews = ArrayList<View>()
    /**
     * Pending feature values; toggling adds or removes one copy, and OK copies the list into
     * searchParam.featureList.
     */
    private val selectedFeatures = ArrayList<String>()
    /**
     * Requests choices for the chosen coordinate and city; entry 0 of filters holds features and
     * entry 1 holds schools. The school step indexes filters[1], so a non-empty result needs at
     * least two entries.
     */
    private fun loadFilters() {
        val apiService = ApiClient.getInstance().createService(ApiService::class.java)
        apiService.getRoomFilters(searchParam.choiceCoordinate.longitude, searchParam.choiceCoordinate.latitude, searchParam.choiceCity).subscribe(object : ApiCallback<SearchFilter>() {
            override fun onSuccess(result: SearchFilter) {
                // Null or empty filters leave both layouts unchanged.
                val filters = result.filters ?: return
                if (filters.isEmpty()) return
                // 房屋特征
                val feature = filters.get(0)
                filterFeatureLayout.removeAllViews()
                feature.choices.forEach { choice ->
                    val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    val feaView = layoutInflater.inflate(R.layout.item_search_filter_feature, null)
                    // Toggles the item, its children and any CheckBox one level below them, then
                    // records or drops the choice value.
                    feaView.setOnClickListener {
                        val selected = !it.isSelected
                        it.isSelected = selected
                        // 同步子控件的选中状态
                        val group = it as ViewGroup
                        for (i in 0 until group.childCount) {
                            val child = group.getChildAt(i)
                            child.isSelected = selected
                            if (child is ViewGroup) {
                                for (j in 0 until child.childCount) {
                                    val grandChild = child.getChildAt(j)
                                    if (grandChild is CheckBox) grandChild.isChecked = selected
                                }
                            }
                        }
                        if (selected) {
                            selectedFeatures.add(choice.value)
                        } else {
                            selectedFeatures.remove(choice.value)
                        }
                    }
                    // Clicked after the handler is set, so a saved feature is also added to
                    // selectedFeatures and survives OK.
                    if (searchParam.featureList.contains(choice.value)) feaView.performClick()
                    val textView = feaView.findViewById(R.id.filterFeatureView) as TextView
                    val icon = resources.getDrawable(featureIcons[choice.value]!!)
                    // setCompoundDrawables draws with the drawable's bounds, so they are set to
                    // its minimum size first.
                    icon?.setBounds(0, 0, icon.minimumWidth, icon.minimumHeight)
                    textView.setCompoundDrawables(icon, null, null, null)
                    textView.text = choice.name
                    featureViews.add(feaView)
                    filterFeatureLayout.addView(feaView, layoutParams)
                }

                // 学校
                val school = filters[1]
                filterSchoolLayout.removeAllViews()
                school.choices.forEach { choice ->
                    val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    val schView = layoutInflater.inflate(R.layout.item_search_filter_textview, null)
                    val textView = schView.findViewById(R.id.filterTextView) as TextView
                    textView.text = choice.name
                    textView.setOnClickListener {
                        // A selected school cannot be unselected by tapping it; only reset clears
                        // it.
                        if (it.isSelected) return@setOnClickListener
                        schoolViews.forEach { it.isSelected = false }
                        it.isSelected = !it.isSelected
                        // Written into searchParam at once, not on OK; the object is posted only
                        // when OK is pressed.
                        searchParam.schoolValue = choice.value
                    }
                    // This click happens before the view joins schoolViews, so the loop above
                    // only deselects earlier entries.
                    if (choice.value == searchParam.schoolValue) {
                        textView.performClick()
                    }
                    schoolViews.add(textView)
                    filterSchoolLayout.addView(schView, layoutParams)
                }
            }

            // Failures are ignored; the layouts keep whatever they held.
            override fun onError(throwable: Throwable) {
                // nothing
            }
        })
    }


    /**
     * Changing time type blanks the shown time, so a date picked for another type is not
     * submitted; OK then asks for a new pick.
     */
    private val filterCheckListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        when (checkedId) {
            R.id.filterDayView -> {
                searchParam.timeType = 2
                filterTimeView.text = ""
            }
            R.id.filterHourView -> {
                searchParam.timeType = 1
                filterTimeView.text = ""
            }
            R.id.filterNightView -> {
                searchParam.timeType = 0
                filterTimeView.text = ""
            }
            R.id.filterHomeStayView -> {
                searchParam.roomType = SearchParam.ROOM_HOMESTAY
            }
            R.id.filterHotelView -> {
                searchParam.roomType = SearchParam.ROOM_HOTAL
            }
        }
    }

    /**
     * Shared by the ordering views and the other buttons; ordering views are handled first and
     * return, and the rest are matched by identity.
     */
    private val clickListener = View.OnClickListener {
        var isSelected = false
        if (orderingViews.contains(it)) {
            // Clicking the already selected ordering changes nothing.
            if (it.isSelected) return@OnClickListener
            orderingViews.forEach { it.isSelected = false }
            it.isSelected = true
            searchParam.ordering = it.tag as String
            isSelected = true
        }

        if (isSelected) {
            return@OnClickListener
        }
        when (it) {
            backView -> finish()
            resetView -> clearFilters()
            okBtn -> {
                // An empty time text means no date was picked since the last type change or reset.
                if (filterTimeView.text.toString().isEmpty()) {
                    Toast.makeText(this, "请选择时间", Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }
                // Replaces the saved features with the pending selection, so deselected features
                // drop out.
                searchParam.featureList.clear()
                searchParam.featureList.addAll(selectedFeatures)
                EventBus.getDefault().post(searchParam)
                finish()
            }
            filterTimeView -> {
                // The picker is told the current time type; its result returns through
                // dateChangeEvent.
                ARouter.getInstance().build("/activity/pickDate").withInt("reservationType", searchParam.timeType).navigation()
            }
        }
    }

    /**
     * This runs on the main thread because it writes to views. event.duration must be non-null, or
     * the duration assignment throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dateChangeEvent(event: ItemState) {
        // The label is also stored as showTime, which setupViews shows the next time this screen
        // opens with this param.
        filterTimeView.text = event.label
        searchParam.startTime = event.startDate
        searchParam.duration = event.duration!!
        searchParam.showTime = event.label
        searchParam.endTime = event.endDate
    }
}
