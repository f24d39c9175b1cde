/*
 * Shows every comment for one room in a paged list, with a score header above it and a load-more
 * footer below it. onCreate reads the room id, starts the first page request, and wires up the
 * list, header and scroll listener. Each response sets page to the server's next page number. The
 * scroll listener then uses that number to request more once the list comes to rest on its last
 * row. The loading flag keeps scrolling from starting a second page request while one is in
 * flight, and image loading is paused while the list moves.
 */
package net.alrozo.spacebox.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.congmingzufang.spacebox.R
import kotlinx.android.synthetic.main.activity_comment_all.*
import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.adapter.CommentListAdapter
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.data.CommentInfo
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.image.ImageLoader2
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import org.json.JSONException
import org.json.JSONObject

class CommentAllActivity : BaseActivity() {

    /**
     * Holds the page sent with the next request. After each response it holds result.next, so any
     * value of 1 or less stops scrolling from loading more.
     */
    private var page = 1 //当前页码
    private var roomId = 0
    private lateinit var mAdapter: CommentListAdapter
    private lateinit var headerView: View
    private lateinit var headerScoreView: TextView
    /**
     * Set when a scroll starts a request and cleared in both callbacks, so only one scroll-started
     * request runs at a time.
     */
    private var loading = false
    private lateinit var footerView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_all)
        // Becomes -1 when the extra is absent, and is still sent as room_id.
        roomId = intent.getIntExtra("roomId", -1)
        loadComments(roomId)

        titleBar.setTitleText("全部评论")
        headerView = layoutInflater.inflate(R.layout.item_comment_list_header, null)
        headerScoreView = headerView.findViewById(R.id.scoreTextView)

        footerView = layoutInflater.inflate(R.layout.item_footer_load_more, null)
        val layoutManager = LinearLayoutManager(applicationContext)
        commentList.layoutManager = layoutManager
        mAdapter = CommentListAdapter(this)
        val dividerItemDecoration = DividerItemDecoration(
            commentList.context,
            layoutManager.orientation
        )
        dividerItemDecoration
            .setDrawable(
                ColorDrawable(
                    Color.parseColor("#eeeeee")
                )
            )
        commentList.addItemDecoration(dividerItemDecoration)
        commentList.adapter = mAdapter
        // The header row holds the average score text set by each successful response.
        mAdapter.addHeaderView(headerView)
        commentList.addOnScrollListener(scrollListener)
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    // Image loading resumes only when the list is idle and pauses while it is
                    // dragged or settling.
                    ImageLoader2.with(context).resume()
                }
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    ImageLoader2.with(context).pause()
                }
                RecyclerView.SCROLL_STATE_SETTLING -> {
                    ImageLoader2.with(context).pause()
                }
            }

            // page starts at 1 and stays there until the first response; a response with next=-1
            // sets it to -1. In both cases scrolling loads nothing.
            if (page <= 1 || loading) return

            val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
            val lastItemPosition = layoutManager.itemCount - 1
            val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
            // itemCount is the adapter's full count, so this fires only when the last row the
            // adapter reports is on screen, checked on each scroll state change.
            if (lastVisiblePosition == lastItemPosition) {
                loading = true
                ViewUtils.show(footerView)
                loadComments(roomId)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Resumes image loading so it is not left paused if the screen stops during a drag or
        // fling.
        ImageLoader2.with(context).resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        commentList.removeOnScrollListener(scrollListener)
    }

    private fun loadComments(roomId: Int) {
        val postBody = JSONObject()
        try {
            // A JSONException here is only printed, and the request is still sent with whatever
            // fields were put.
            postBody.put("room_id", roomId)
            postBody.put("page", page)
            postBody.put("user_id", UserSession.userId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val apiService = ApiClient.getInstance().createService(ApiService::class.java)
        apiService.getRoomComments(ApiClient.JsonBodies.createBody(postBody.toString()))
            .subscribe(object : ApiCallback<CommentInfo>() {
                override fun onSuccess(result: CommentInfo) {
                    loading = false
                    //设置下一页的页码
                    page = result.next
                    // A negative next marks the last page: the footer goes away, and since page is
                    // now below 1 the scroll listener stops requesting.
                    if (page < 0 && mAdapter.hasFooterView()) {
                        mAdapter.removeFooterView()
                    }

                    val comments = result.commentList
                    // A null or empty list returns before the score text is set and before any
                    // footer is added.
                    if (comments == null || comments.isEmpty()) return
                    // The footer is added only when mAdapter.hasFooterView() is false, and it stays invisible
                    // until the scroll listener shows it.
                    if (page > 1 && !mAdapter.hasFooterView()) {
                        mAdapter.addFooterView(footerView)
                        ViewUtils.invisible(footerView)
                    }
                    headerScoreView.text = "综合评分：${result.avgStar}分"
                    // Appends, so earlier pages stay. For example, a page 1 response with next=2
                    // adds the hidden footer; a later scroll to the bottom shows it and requests
                    // page 2.
                    mAdapter.addAll(comments)
                }

                override fun onError(throwable: Throwable) {
                    // Only clears loading; page is unchanged, so the next scroll to the bottom
                    // retries the same page.
                    loading = false
                }
            })
    }
}
