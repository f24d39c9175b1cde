/*
 * Shows the signed-in user's favorites in a RecyclerView and loads them one page at a time.
 * onCreate registers with EventBus, builds the list and requests page 1. After that, the scroll
 * listener requests the next page when the last row is visible and no request is running. Each
 * response sets the next page number, adds its rooms and switches between the list and the empty
 * image. A REFRESH_FAVOR_LIST event reloads from page 1, and onDestroy undoes the listener and
 * EventBus registration.
 */
package net.alrozo.spacebox.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.congmingzufang.spacebox.R

import kotlinx.android.synthetic.main.activity_mine_favorites.*

import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.adapter.FavorListAdapter
import net.alrozo.spacebox.data.FavorData
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.event.AppEvent
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.image.ImageLoader2
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFavoritesActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set in initViews, which onCreate calls before loadData, because loadData reads the adapter's
     * footer state.
     */
    var adapter: FavorListAdapter? = null
    /**
     * Holds the number of the page to request next and is overwritten by each response's next
     * value. A value of 0 or less means no more pages, and the scroll listener only loads when it
     * is above 1.
     */
    private var page = 1
    /**
     * Stops a second next-page request from starting while one is running; it is cleared on both
     * success and error.
     */
    private var loading: Boolean = false
    /**
     * Inflated once and reused as the list footer; it is shown while a later page loads.
     */
    private lateinit var footerView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_favorites)
        EventBus.getDefault().register(this)
        initViews()
        loadData(true)
    }

    fun initViews() {
        titleBar.setTitleText("我的收藏")
        footerView = layoutInflater.inflate(R.layout.item_footer_load_more, null)
        adapter = FavorListAdapter(applicationContext)
        with(favor_List) {
            layoutManager = LinearLayoutManager(applicationContext)
            // The qualified this is needed because inside with(favor_List) a bare adapter means
            // the RecyclerView's own property.
            adapter = this@MineFavoritesActivity.adapter
            addOnScrollListener(scrollListener)
        }
    }
    /**
     * Property initializers run when the activity is constructed, so this exists before onCreate
     * calls initViews.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> ImageLoader2.getInstance(context).resumeRequests()
                // Image requests pause while the list is dragged or flung and resume when it goes
                // idle.
                RecyclerView.SCROLL_STATE_DRAGGING -> ImageLoader2.getInstance(context).pauseRequests()
                RecyclerView.SCROLL_STATE_SETTLING -> ImageLoader2.getInstance(context).pauseRequests()

            }
            // Load the next page once the last item is reached
            if (page > 1 && !loading) {
                val lm = recyclerView?.layoutManager as LinearLayoutManager
                // If the footer is attached, it is counted in itemCount, so it is the last
                // position.
                val lastPosition = lm.itemCount - 1
                if (lm.findLastVisibleItemPosition() == lastPosition) {
                    // Set before the request so that later scroll-state changes don't start a
                    // duplicate load.
                    loading = true
                    ViewUtils.show(footerView)
                    loadData(false)
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }
    }

    private fun loadData(refresh: Boolean) {
        if (refresh) {
            if (adapter?.hasFooterView()!!) {
                adapter?.removeFooterView()
            }
            // Every refresh starts again from page 1 and detaches any footer left over from
            // earlier paging.
            page = 1
        }
        if (page == 1) ViewUtils.hide(footerView)
        // A missing userId is sent as an empty string.
        ApiClient.getInstance().createService(ApiService::class.java).getFavorites(UserSession.userId ?: "", page).subscribe(object : ApiCallback<FavorData>() {
            override fun onSuccess(result: FavorData) {
                // Captures the requested page before result.next replaces it, so the empty-state
                // check below still knows whether this was page 1.
                val thisPage = page
                loading = false
                page = result.next
                // For example, next = 0 removes the footer and leaves page at 0, which stops
                // further scroll loads.
                if (page <= 0) {
                    if (adapter?.hasFooterView()!!) {
                        adapter?.removeFooterView()
                    }
                }
                // Clearing on response rather than on request keeps the old items visible until
                // new data arrives.
                if (refresh) adapter?.clear()
                val roomList = result.roomList
                if (roomList != null && roomList.isNotEmpty()) {
                    adapter?.addAll(roomList)
                    ViewUtils.show(favor_List)
                    ViewUtils.hide(img_empty)
                    // The footer is attached only when another page remains.
                    if (page > 1)
                        if (!adapter?.hasFooterView()!!) {
                            adapter?.addFooterView(footerView)
                        }
                } else if (thisPage == 1) {
                    ViewUtils.show(img_empty)
                    ViewUtils.hide(favor_List)
                }

            }

            override fun onError(throwable: Throwable) {
                // page is unchanged, so the next qualifying scroll requests the same page again.
                loading = false
            }


        })
    }

    override fun onDestroy() {
        super.onDestroy()
        favor_List.removeOnScrollListener(scrollListener)
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View?) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshList(updateType: AppEvent) {
        when (updateType) {
            AppEvent.REFRESH_FAVOR_LIST -> {
                loadData(true)
            }
            else -> {
            }
        }
    }
}
