/*
 * Shows the signed-in user's orders in five tabs, each tab filtering one order state, above a list
 * of recommended rooms. Orders arrive a page at a time: requestOrders fetches a page into
 * pageOrders, asks a second endpoint for extra details, appends the page to allOrders and redraws
 * through showTab(currentTab). showTab either refills the adapter from allOrders when the tab
 * changes or appends only the newest page when it stays the same, so the three lists must be
 * cleared together before reloading from page 0. Scrolling to the end requests nextPage, and
 * EventBus events reload the list or react to payment results.
 */
package net.alrozo.spacebox.index.fragments

import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.congmingzufang.spacebox.R
import net.alrozo.spacebox.BaseFragment
import net.alrozo.spacebox.adapter.RoomListAdapter
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.config.CampusConfig
import net.alrozo.spacebox.data.OrderExtendResult
import net.alrozo.spacebox.data.OrderItem
import net.alrozo.spacebox.data.OrderListData
import net.alrozo.spacebox.data.RecommendRoomData
import net.alrozo.spacebox.event.AppEvent
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.index.adapter.OrderAdapter
import net.alrozo.spacebox.pay.PayResultEvent
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.image.ImageLoader2
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class IndexOrderFragment : BaseFragment(), View.OnClickListener {

    private var orderAdapter: OrderAdapter? = null
    private var recommendAdapter: RoomListAdapter? = null
    /**
     * Index 0–4 of the tab on screen; showTab compares it with the requested tab to choose between
     * replacing and appending the adapter contents.
     */
    private var currentTab = 0
    /**
     * Set when the scroll listener starts a page request and reset when the order-list call ends,
     * before the detail call, so one request runs from the scroll listener at a time.
     */
    private var loading: Boolean = false
    private lateinit var footerView: View
    /**
     * Every page received since the last reset; tab switches and tab dots are computed from it.
     */
    private val allOrders = ArrayList<OrderItem>()
    /**
     * Only the most recent page; showTab appends its filtered orders when the tab has not changed.
     */
    private val pageOrders = ArrayList<OrderItem>()
    private val tabLines = ArrayList<View>()
    private val tabTitles = ArrayList<TextView>()
    /**
     * Page number the server reported as next; -1 means no further page, and it starts at -1 so no
     * paging happens before the first response.
     */
    private var nextPage = -1

    override val layoutId: Int get() {
        return R.layout.fragment_order_list
    }

    /**
     * Null until initView has run.
     */
    fun recommendRoomAdapter(): RoomListAdapter? {
        return recommendAdapter
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The underline views are added in tab order 0–4, so an index into tabLines equals the tab
     * number showTab receives.
     */
    override fun initView() {
        tabLines.addAll(listOf(
                requireView().findViewById<View>(R.id.line0),
                requireView().findViewById<View>(R.id.line1),
                requireView().findViewById<View>(R.id.line2),
                requireView().findViewById<View>(R.id.line3),
                requireView().findViewById<View>(R.id.line4)
        ))
        tabTitles.addAll(listOf(
                requireView().findViewById<TextView>(R.id.tab_running),
                requireView().findViewById<TextView>(R.id.tab_pay),
                requireView().findViewById<TextView>(R.id.tab_check_in),
                requireView().findViewById<TextView>(R.id.tab_reply),
                requireView().findViewById<TextView>(R.id.tab_all)
        ))
        initTabs()
        // activity!! throws if the fragment is not attached when the view is built.
        recommendAdapter = RoomListAdapter(activity!!.applicationContext, false, "recommend-order")
        val recommendManager = LinearLayoutManager(activity!!.applicationContext)
        recommendManager.setAutoMeasureEnabled(true)
        requireView().findViewById<RecyclerView>(R.id.recommendRecyclerView).layoutManager = recommendManager
        requireView().findViewById<RecyclerView>(R.id.recommendRecyclerView).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.recommendRecyclerView).adapter = recommendAdapter
        orderAdapter = OrderAdapter(getContext()!!)
        val manager = LinearLayoutManager(getContext())
        manager.setAutoMeasureEnabled(true)
        requireView().findViewById<RecyclerView>(R.id.order_list).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.order_list).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.order_list).adapter = orderAdapter
        requireView().findViewById<RecyclerView>(R.id.order_list).addOnScrollListener(scrollListener)
        // Inflated with no parent, so layout params from the item layout root are not applied.
        footerView = layoutInflater.inflate(R.layout.item_footer_load_more, null)
        // Recommendations load once per view creation, while orders reload on every resume.
        loadRecommendRooms()
    }

    /**
     * Runs on every resume, including after returning from login, so the lists are emptied and
     * orders are requested again from page 0; nextPage and currentTab are kept, and the first page
     * is appended to the emptied adapter by showTab(currentTab).
     */
    override fun onResume() {
        super.onResume()
        orderAdapter?.clear()
        allOrders.clear()
        pageOrders.clear()
        if (!TextUtils.isEmpty(UserSession.userId)) {
            requestOrders(0)
            requireView().findViewById<TextView>(R.id.empty_text).text = "您还没有订单，快去下单吧~"
            requireView().findViewById<TextView>(R.id.goto_home).text = "去看看房源"
        } else {
            // With allOrders empty, showTab(0) hides the list and shows the empty view with the
            // logged-out texts set below.
            showTab(0)
            updateTabDots()
            requireView().findViewById<TextView>(R.id.empty_text).text = "尚未登录无法查看订单哦~"
            requireView().findViewById<TextView>(R.id.goto_home).text = "登录/注册"
        }
    }

    private fun initTabs() {
        for (t in arrayOf(
                requireView().findViewById<RelativeLayout>(R.id.tab_0),
                requireView().findViewById<RelativeLayout>(R.id.tab_1),
                requireView().findViewById<RelativeLayout>(R.id.tab_2),
                requireView().findViewById<RelativeLayout>(R.id.tab_3),
                requireView().findViewById<RelativeLayout>(R.id.tab_4)
        )) {
            t.setOnClickListener(this)
        }
        requireView().findViewById<TextView>(R.id.goto_home).setOnClickListener(this)
    }

    /**
     * A click on the tab already shown is ignored, because showTab with an unchanged tab would
     * append the last page a second time.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<RelativeLayout>(R.id.tab_0) -> {
                if (currentTab != 0) {
                    showTab(0)
                }
            }
            requireView().findViewById<RelativeLayout>(R.id.tab_1) -> {
                if (currentTab != 1) {
                    showTab(1)
                }
            }
            requireView().findViewById<RelativeLayout>(R.id.tab_2) -> {
                if (currentTab != 2) {
                    showTab(2)
                }
            }
            requireView().findViewById<RelativeLayout>(R.id.tab_3) -> {
                if (currentTab != 3) {
                    showTab(3)
                }
            }
            requireView().findViewById<RelativeLayout>(R.id.tab_4) -> {
                if (currentTab != 4) {
                    showTab(4)
                }
            }
            // The same button routes to login or home depending on the session, matching the label
            // set in onResume.
            requireView().findViewById<TextView>(R.id.goto_home) -> {
                if (TextUtils.isEmpty(UserSession.userId)) {
                    ARouter.getInstance().build("/activity/login").navigation()
                } else {
                    ARouter.getInstance().build("/index/main").navigation()

                }
            }
        }
    }

    /**
     * Example: on tab 0 with allOrders holding two state-1 orders, tapping tab 2 clears the
     * adapter and adds both; a later page arriving while tab 2 is shown adds only that page's
     * state-1 orders. currentTab is updated last so the comparison sees the previous tab.
     */
    private fun showTab(tab: Int) {
        var index = 0
        for (v in tabLines) {
            if (index == tab) {
                v.setVisibility(View.VISIBLE)
            } else {
                v.setVisibility(View.INVISIBLE)
            }
            index++
        }
        updateTabDots()
        // The choice depends on allOrders, not on the page: if earlier pages match but the new
        // page has none, nothing is appended and the list stays visible.
        if (filterByState(allOrders, tab).size != 0) {
            if (tab != currentTab) {
                orderAdapter?.clear()
                orderAdapter?.addAll(filterByState(allOrders, tab))
            } else {
                orderAdapter?.addAll(filterByState(pageOrders, tab))
            }
            requireView().findViewById<NestedScrollView>(R.id.scroll_def).setVisibility(View.GONE)
            requireView().findViewById<RecyclerView>(R.id.order_list).setVisibility(View.VISIBLE)

        } else {
            requireView().findViewById<NestedScrollView>(R.id.scroll_def).setVisibility(View.VISIBLE)
            requireView().findViewById<RecyclerView>(R.id.order_list).setVisibility(View.GONE)
        }
        currentTab = tab
    }

    /**
     * Maps tab 0→state 4, 1→0, 2→1, 3→5; tab 4 returns the passed list itself rather than a copy,
     * and any other tab falls back to state 4.
     */
    private fun filterByState(list: ArrayList<OrderItem>, tab: Int): ArrayList<OrderItem> {
        val showList = ArrayList<OrderItem>()
        // Each tab shows the orders of one state; the last tab shows all of them
        val state = when (tab) {
            0 -> 4
            1 -> 0
            2 -> 1
            3 -> 5
            4 -> return list
            else -> 4
        }

        for (order in list) {
            if (order.state == state) {
                showList.add(order)
            }
        }
        return showList
    }

    /**
     * Sends a JSON body with user_id and page; results reach the screen only through the callbacks
     * below.
     */
    private fun requestOrders(page: Int) {
        val map = JSONObject()
        map.put("user_id", UserSession.userId)
        map.put("page", page)
        // Two calls per page: the order list, then a batch call for extra details. A page reaches
        // allOrders and the screen when the second call ends; if it fails, without the details.
        ApiClient.getInstance().createService(ApiService::class.java).getMyOrders(ApiClient.JsonBodies.createBody(map.toString()))
                .subscribe(this, object : ApiCallback<OrderListData>() {
                    override fun onSuccess(result: OrderListData) {
                        loading = false
                        Log.d("http success", "result==" + result.toString())
                        if (result.data != null) {
                            pageOrders.clear()
                            pageOrders.addAll(result.data)
                            // Stored before the detail call ends, so the next page number is known
                            // even if that call fails.
                            nextPage = result.next
                            // Extra details are fetched only for orders in state 4 or 1
                            val needQuery = pageOrders.filter {
                                it.state == 4 || it.state == 1
                            };
                            // Built even when no order qualifies, in which case the batch call is
                            // still made with an empty array.
                            val orderNoArray = JSONArray();
                            needQuery.forEach {
                                orderNoArray.put(it.reservation_no)
                            }
                            val batchParams = JSONObject()
                            batchParams.put("user_id", UserSession.userId)
                            batchParams.put("reservations", orderNoArray)
                            ApiClient.getInstance().createService(ApiService::class.java)
                                    .extendReservationsBatch(ApiClient.JsonBodies.createBody(batchParams.toString()))
                                    .subscribe(object : ApiCallback<OrderExtendResult>() {
                                        override fun onSuccess(result: OrderExtendResult) {
                                            pageOrders.forEach {
                                                // Only orders with no extend value yet are filled,
                                                // keeping any value the order list already carried.
                                                if (it.extend == null) {
                                                    it.extend = result.data.get(it.reservation_no);
                                                }
                                            }
                                            // Appended only after details are attached, so the
                                            // page appears with them.
                                            allOrders.addAll(pageOrders);
                                            showTab(currentTab)

                                        }

                                        override fun onError(throwable: Throwable) {
                                            Log.d("http error", "throwable==" + throwable)
                                            allOrders.addAll(pageOrders)
                                            showTab(currentTab)
                                        }

                                    });
                        } else {
                            // With no data, nothing is added, and the current tab is shown again.
                            pageOrders.clear()
                            showTab(currentTab)
                        }
                    }

                    // A failed order-list call adds nothing and leaves nextPage unchanged, so
                    // reaching the end again retries the same page.
                    override fun onError(throwable: Throwable) {
                        loading = false
                        Log.d("http error", "throwable==" + throwable)
                    }
                });
    }

    // Pauses image loading while the list moves and loads the next page once the end is reached
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // The page check runs only on scroll-state changes, not on every scroll step.
        override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    ImageLoader2.with(context!!).pause()
                }
                RecyclerView.SCROLL_STATE_SETTLING -> {
                    ImageLoader2.with(context!!).pause()
                }
                RecyclerView.SCROLL_STATE_IDLE -> {
                    ImageLoader2.with(context!!).resume()
                }
            }
            if (nextPage != -1 && !loading) {
                val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
                val lastPosition = layoutManager.itemCount - 1
                // Example: with 10 items, a last visible position of 9 triggers the request for
                // nextPage.
                if (layoutManager.findLastVisibleItemPosition() == lastPosition) {
                    loading = true
                    ViewUtils.show(footerView)
                    requestOrders(nextPage)
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }
    }

    /**
     * Toggles the dots on tabs 0–3 by whether allOrders holds states 4, 0,
     * 1 and 5. These must match the mapping in filterByState. Tab 4 has no dot.
     */
    fun updateTabDots() {
        // Only loaded pages are counted, so orders on pages not yet fetched do not light a dot.
        val runningOrders = allOrders.filter {
            it.state == 4
        }
        if (runningOrders.isEmpty()) {
            ViewUtils.hide(requireView().findViewById<ImageView>(R.id.dot_0))
        } else {
            ViewUtils.show(requireView().findViewById<ImageView>(R.id.dot_0))

        }
        val unpaidOrders = allOrders.filter {
            it.state == 0
        }
        if (unpaidOrders.isEmpty()) {
            ViewUtils.hide(requireView().findViewById<ImageView>(R.id.dot_1))
        } else {
            ViewUtils.show(requireView().findViewById<ImageView>(R.id.dot_1))

        }
        val checkInOrders = allOrders.filter {
            it.state == 1
        }
        if (checkInOrders.isEmpty()) {
            ViewUtils.hide(requireView().findViewById<ImageView>(R.id.dot_2))
        } else {
            ViewUtils.show(requireView().findViewById<ImageView>(R.id.dot_2))
        }
        val reviewOrders = allOrders.filter {
            it.state == 5
        }
        if (reviewOrders.isEmpty()) {
            ViewUtils.hide(requireView().findViewById<ImageView>(R.id.dot_3))
        } else {
            ViewUtils.show(requireView().findViewById<ImageView>(R.id.dot_3))
        }
    }

    /**
     * Sends the campus coordinate as a nested JSON object; results are appended to the
     * recommendation adapter.
     */
    private fun loadRecommendRooms() {
        val jsonObject = JSONObject()
        // The string from Gson().toJson must parse as a JSON object, otherwise JSONObject throws
        // JSONException.
        jsonObject.put("coordinate", JSONObject(Gson().toJson(CampusConfig.coordinate)))
        ApiClient.getInstance().createService(ApiService::class.java).getRecommendRooms(ApiClient.JsonBodies.createBody(jsonObject.toString()))
                .subscribe(object : ApiCallback<RecommendRoomData>() {
                    override fun onSuccess(result: RecommendRoomData) {
                        // The adapter is created in initView before this request starts, so the !!
                        // does not fail here.
                        recommendRoomAdapter()!!.addAll(result.recommendRoomList)
                    }

                    override fun onError(throwable: Throwable) {
                        Log.d("http error", "throwable==" + throwable)
                    }
                });
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so the views and lists can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(updateType: AppEvent) {
        when (updateType) {

            AppEvent.USER_LOGOUT -> {
                // Logout reuses onResume to empty the lists and show the logged-out texts.
                onResume()
            }
            // Same reset as onResume without changing the texts; the kept currentTab makes the
            // first page append to the emptied adapter.
            AppEvent.REFREASH_ORDERLIST -> {
                orderAdapter?.clear()
                allOrders.clear()
                pageOrders.clear()
                requestOrders(0)
            }
            else -> {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(JSONException::class)
    fun onMessage(event: PayResultEvent) {
        // Result types other than 1, -1 and 5 are ignored.
        when (event.resultType) {
            // Results 1 and 5 both switch to tab 2, which lists state 1 orders; on tab 2 already
            // nothing changes, as showTab would append the last page again.
            1 -> {
                if (currentTab != 2) showTab(2)
            }
            -1 -> {
                // A failed payment cancels only the reservation the adapter's
                // extensionReservationNo holds. It is then cleared, so a repeated event does not
                // cancel it again.
                if (event.reservationNo != null && event.reservationNo != "") {
                    if (orderAdapter?.extensionReservationNo == event.reservationNo) {
                        cancelOrder(event.reservationNo)
                        orderAdapter?.extensionReservationNo = ""
                    }
                }
            }
            5 -> {
                if (currentTab != 2) showTab(2)
            }
        }
    }

    /**
     * Sends only reservation_no; the response is passed to ReservationCallback, which ignores
     * success and logs errors.
     */
    @Throws(JSONException::class)
    fun cancelOrder(orderNum: String) {
        val jsonObject = JSONObject()
        jsonObject.put("reservation_no", orderNum)
        ApiClient.getInstance().createService(ApiService::class.java).cancelExtendReservation(ApiClient.JsonBodies.createBody(jsonObject.toString()))
                .subscribe(ReservationCallback())
    }

    companion object {

        /**
         * Creates the fragment with no arguments; all state is loaded at runtime.
         */
        fun newInstance(): IndexOrderFragment {
            return IndexOrderFragment()
        }
    }

}
