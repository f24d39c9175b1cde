/*
 * Shows a paged list of rooms matching the SearchParam passed in the intent, and reloads it when a
 * tag is tapped, a filter result is posted or the university changes. Every load goes through
 * loadRooms. It builds the JSON request from searchParam and the given location, stores that
 * location for later pages and posts the search. The callback fills RoomListAdapter, or shows
 * recommendations under a header when nothing matches. page holds the next page number from the
 * server and drives loading on scroll, while requestId rises before every call so only the newest
 * response changes the list.
 */
package net.alrozo.spacebox.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.congmingzufang.spacebox.R
import kotlinx.android.synthetic.main.activity_search_result.*
import kotlinx.android.synthetic.main.item_search_result_data_empty_tip.view.*
import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.adapter.RoomListAdapter
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.config.CampusConfig
import net.alrozo.spacebox.data.Coordinate
import net.alrozo.spacebox.data.SearchParam
import net.alrozo.spacebox.data.SearchResult
import net.alrozo.spacebox.event.UniversityEvent
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.wecashlibrary.image.ImageLoader2
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class SearchResultActivity : BaseActivity(), View.OnClickListener {
    lateinit var roomListAdapter: RoomListAdapter
    private lateinit var footerView: View
    private lateinit var noResultHeaderView: View
    private lateinit var currentCity: String
    private lateinit var currentAddress: String
    private lateinit var currentCoordinate: Coordinate
    /**
     * Kept so filterEvent can reset each tag's selected state from a new featureList.
     */
    private val tagViews = ArrayList<TextView>()
    /**
     * Starts at 1 for the first page, then takes result.next from each current response; above 1
     * allows loading on scroll, while 0 or less removes the footer.
     */
    private var page = 1
    /**
     * Raised before every loadRooms call; each callback compares its captured copy against this
     * field and ignores the list work when they differ.
     */
    private var requestId = 1
    /**
     * True at start so the first onResume loads page one; filterEvent clears it and every response
     * sets it again.
     */
    private var reloadOnResume = true
    /**
     * Set when a scroll load starts and cleared by the current response, so repeated idle events
     * at the bottom don't send duplicate page requests.
     */
    private var loadingMore = false
    private var searchParam: SearchParam? = null
    private var tagArray : ArrayList<String>? = null
    // 滑动屏幕监听，加载更多
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when(newState) {
                // Image loading pauses while the list is dragged or settling and resumes once it
                // is idle.
                RecyclerView.SCROLL_STATE_IDLE-> {
                    ImageLoader2.with(context).resume()
                }
                RecyclerView.SCROLL_STATE_DRAGGING-> {
                    ImageLoader2.with(context).pause()
                }
                RecyclerView.SCROLL_STATE_SETTLING-> {
                    ImageLoader2.with(context).pause()
                }
                else-> {
                }
            }

            // Only continues when the server reported a further page and none is in flight; page
            // rises above 1 only after a loadRooms call, so the current location fields are
            // already set.
            if (page > 1 && !loadingMore) {
                val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
                // The last adapter position is visible, e.g. itemCount 11 and last visible
                // position 10, so the next page is requested with refresh false.
                if (layoutManager.itemCount - 1 == layoutManager.findLastVisibleItemPosition()) {
                    loadingMore = true
                    ViewUtils.show(footerView)
                    requestId++
                    loadRooms(false, currentCity, currentAddress, currentCoordinate, requestId)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result)
        EventBus.getDefault().register(this)
        // searchParam must be in the intent, since onResume and loadRooms dereference it with !!
        // and would throw otherwise.
        tagArray = intent.getStringArrayListExtra("tagArray")
        searchParam = intent.getParcelableExtra<SearchParam>("searchParam")
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate and after coming back from the address, filter or map screens,
        // always reloading from page one with the location stored in searchParam.
        if (reloadOnResume) {
            val city = searchParam!!.choiceCity
            val address = searchParam!!.choiceAddress
            val coordinate = searchParam!!.choiceCoordinate
            requestId++
            loadRooms(true, city, address, coordinate, requestId)
        }
    }

    private fun initViews() {
        // Inflated once and reused as the adapter header whenever a search returns recommendations
        // instead of rooms.
        noResultHeaderView = layoutInflater.inflate(R.layout.item_search_result_data_empty_tip, null)
        backView.setOnClickListener(this)
        btnFilter.setOnClickListener(this)
        textAddress.setOnClickListener(this)
        lookMapView.setOnClickListener(this)
        textAddress.text = searchParam?.choiceName

        tagArray?.let {
            if (it.isNotEmpty()) {
                for (tag in it) {
                    val itemView = layoutInflater.inflate(R.layout.item_search_result_tag_layout, null)
                    val tagView = itemView.findViewById<View>(R.id.tagTextView) as TextView
                    tagView.text = tag
                    // Tags already in featureList start selected, so the chips match the incoming
                    // search.
                    if (searchParam!!.featureList.contains(tag)) {
                        tagView.isSelected = true
                    }
                    // Tapping toggles the tag in both the view and featureList, then reloads from
                    // page one with the updated tag filter.
                    tagView.setOnClickListener {
                        val tag = tagView.text.toString()
                        if (tagView.isSelected) {
                            tagView.isSelected = false
                            searchParam!!.featureList.remove(tag)
                        }
                        else {
                            tagView.isSelected = true
                            searchParam!!.featureList.add(tag)
                        }
                        val city = searchParam!!.choiceCity
                        val address = searchParam!!.choiceAddress
                        val coordinate = searchParam!!.choiceCoordinate
                        requestId++
                        loadRooms(true, city, address, coordinate, requestId)
                    }
                    tagViews.add(tagView)
                    tagLayout.addView(itemView)
                }
            }

        }

        // 创建尾部条布局
        footerView = layoutInflater.inflate(R.layout.item_footer_load_more, null)
        // The layout manager must stay a LinearLayoutManager because the scroll listener casts to
        // it.
        roomListAdapter = RoomListAdapter(applicationContext, "list")
        searchList.setLayoutManager(LinearLayoutManager(applicationContext))
        searchList.setAdapter(roomListAdapter)
        searchList.addOnScrollListener(this.scrollListener)
    }

    /**
     * With refresh true it resets to page one and replaces the list; with false it appends the
     * page in page.
     */
    private fun loadRooms(refresh: Boolean, city: String, address: String, coordinate: Coordinate, requestId: Int) {
        if (refresh) {
            // A refresh drops the load-more footer and resets page, so the request asks for page
            // one.
            if (roomListAdapter.hasFooterView()) {
                roomListAdapter.removeFooterView()
            }
            page = 1
        }
        val param = JSONObject()
        try {
            param.put("start_time", searchParam!!.startTime)
            param.put("end_time", searchParam!!.endTime)
            param.put("duration", searchParam!!.duration)
            param.put("reservation_type", searchParam!!.timeType)
            param.put("address", address)
            param.put("city", city)
            param.put("ordering",searchParam!!.ordering)
            // The Gson round trip turns Coordinate into a nested JSON object instead of a string.
            param.put("coordinate", JSONObject(Gson().toJson(coordinate)))
            // The searched coordinate and CampusConfig's coordinate are sent as two separate
            // fields.
            param.put("current_coordinate", JSONObject(Gson().toJson(CampusConfig.coordinate)))
            param.put("page", page)
            var hasFilter = false

            // 筛选项
            val filters = JSONObject()
            // roomType is sent only when above SearchParam.ROOM_NOTYPE.
            if (searchParam!!.roomType > SearchParam.ROOM_NOTYPE) {
                filters.put("category", searchParam!!.roomType)
                hasFilter = true
            }
            if (searchParam!!.featureList.isNotEmpty()) {
                // Joins tags with commas and drops the trailing one, e.g. ["wifi", "quiet"]
                // becomes "wifi,quiet".
                var tag = StringBuilder()
                for (item in searchParam!!.featureList) {
                    tag.append(item).append(",")
                }
                tag.deleteCharAt(tag.length - 1)
                filters.put("tag", tag.toString())
                hasFilter = true
            }
            if (searchParam!!.schoolValue != null) {
                filters.put("school", searchParam!!.schoolValue)
                hasFilter = true
            }
            // The filters key is left out entirely when none of the three filters applies.
            if (hasFilter)
                param.put("filters", filters)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Stored so pages requested on scroll reuse this location.
        currentAddress = address
        currentCoordinate = coordinate
        currentCity = city
        // The footer stays hidden on any first-page load, including a scroll load whose page is 1.
        if (page == 1)
            ViewUtils.hide(footerView)

        ApiClient.getInstance().createService(ApiService::class.java).searchRooms(ApiClient.JsonBodies.createBody(param.toString()))
                .subscribe(this, object : ApiCallback<SearchResult>() {
                    override fun onSuccess(result: SearchResult) {
                        // Set for every response, current or stale, so a later onResume reloads
                        // again.
                        reloadOnResume = true
                        // A response whose requestId is older than the field belongs to a
                        // superseded search and leaves the list alone.
                        if (requestId == this@SearchResultActivity.requestId) {
                            loadingMore = false
                            page = result.next
                            if (page <= 0) {
                                if (roomListAdapter.hasFooterView()) {
                                    roomListAdapter.removeFooterView()
                                }
                            }
                            // Clearing waits until the fresh first page arrives, so the old list
                            // stays on screen during the request.
                            if (refresh) {
                                roomListAdapter.clear()
                            }
                            if (result.roomList != null && result.roomList.isNotEmpty()) {
                                roomListAdapter.addAll(result.roomList)
                                // The footer is added only when the server reports a later page,
                                // matching the scroll listener's page > 1 check.
                                if (page > 1 && !roomListAdapter.hasFooterView()) {
                                    roomListAdapter.addFooterView(footerView)
                                }

                                // Real results replace any earlier no-result header.
                                if (roomListAdapter.hasHeaderView()) {
                                    roomListAdapter.removeHeaderView()
                                }

                            } else {
                                // With no rooms, recommendations are shown under the header, whose
                                // text comes from recommendValue.msg.
                                if (result.recommendValue != null && result.recommendValue.recommendList != null && result.recommendValue.recommendList.isNotEmpty()) {
                                    if (!roomListAdapter.hasHeaderView()) {
                                        roomListAdapter.addHeaderView(noResultHeaderView)
                                    }
                                    val contentTextView = noResultHeaderView.content
                                    contentTextView.text = result.recommendValue.msg
                                    roomListAdapter.addAll(result.recommendValue.recommendList)
                                }
                            }
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        reloadOnResume = true
                        if (requestId == this@SearchResultActivity.requestId) {
                            loadingMore = false
                            // A failed first-page load removes the no-result header; the list and
                            // page otherwise stay as they were.
                            if (page == 1 && roomListAdapter.hasHeaderView()) {
                                roomListAdapter.removeHeaderView()
                            }
                        }
                    }
                })
    }

    override fun onClick(v: View?) {
        if (v == backView) {
            finish()
        } else if(v == textAddress) {
            // Each screen receives the current searchParam; the filter screen's result comes back
            // through filterEvent.
            ARouter.getInstance().build("/address/change").withParcelable("searchParam", searchParam).navigation()
        }  else if(v == btnFilter) {
            ARouter.getInstance().build("/search/filter").withParcelable("searchParam", searchParam).navigation()
        } else if (v == lookMapView) {
            ARouter.getInstance().build("/search/map").withParcelable("searchParam", searchParam).navigation()
        }
    }

    override fun onStop() {
        super.onStop()
        // Resumes image loading in case the activity stops while a scroll had paused it.
        ImageLoader2.with(context!!).resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed here and the EventBus registration from onCreate is dropped.
        searchList.removeOnScrollListener(scrollListener)
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun filterEvent(param: SearchParam) {
        // The posted SearchParam replaces the whole search, and each tag chip is re-selected from
        // its featureList.
        searchParam = param
        for (tagView in tagViews) {
            val tag = tagView.text.toString()
            tagView.isSelected = false
            if (searchParam!!.featureList.contains(tag)) {
                tagView.isSelected = true
            }
        }
        // This handler already reloads, so onResume after returning from the filter screen skips a
        // second load unless this response has already arrived and reset the flag.
        reloadOnResume = false
        val city = searchParam!!.choiceCity
        val address = searchParam!!.choiceAddress
        val coordinate = searchParam!!.choiceCoordinate
        requestId++
        loadRooms(true, city, address, coordinate, requestId)

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun universityChange(event: UniversityEvent) {
        // Only events whose selected is false change the location. The values are also written
        // into searchParam, so later reloads and the screens opened from onClick use them.
        if (!event.selected) {
            // The new location goes into searchParam and the text view, and the list reloads from
            // page one at the university's coordinate.
            val university = event.university
            textAddress.text = university.name
            searchParam!!.choiceCity = university.city
            searchParam!!.choiceProvice = university.province
            searchParam!!.choiceName = university.name
            searchParam!!.choiceAddress = university.address
            searchParam!!.choiceCoordinate = Coordinate(university.longitude, university.latitude)
            val city = university.city
            val universityAddress = university.address
            val coordinate = Coordinate(university.longitude, university.latitude)
            requestId++
            loadRooms(true, city, universityAddress, coordinate, requestId)
        }
    }
}
