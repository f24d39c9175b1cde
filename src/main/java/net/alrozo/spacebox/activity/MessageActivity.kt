/*
 * Hosts two tabs, notifications and replies, in a view pager with a tab bar built from the
 * MagicIndicator library. onCreate creates both fragments, registers with EventBus and wires the
 * pager, and the first notification load is posted so it runs after layout. One request fetches
 * both lists and hands each half to its fragment. A MESSAGE_CHEAKED event on the bus triggers the
 * same reload. The activity stays registered on the bus from onCreate until onDestroy.
 */
package net.alrozo.spacebox.activity

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.widget.LinearLayout
import com.congmingzufang.spacebox.R
import kotlinx.android.synthetic.main.activity_mine_message.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.adapter.MessageViewPagerAdapter
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.data.NotificationData
import net.alrozo.spacebox.event.AppEvent
import net.alrozo.spacebox.fragment.BoxReplyFragment
import net.alrozo.spacebox.fragment.MessageFragment
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.util.SystemInfo
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageActivity : BaseActivity() {
    /**
     * Holds the pager pages in order: index 0 must stay the notifications fragment and index 1 the
     * replies fragment, to match the order of tabTitles.
     */
    private var fragments = ArrayList<Fragment>()

    val tabTitles = listOf("通知", "盒仔回复")
    lateinit var pagerAdapter : MessageViewPagerAdapter

    /**
     * Both fragments are created in onCreate before the pager and the first load, so
     * loadNotifications can call them directly.
     */
    lateinit var replyFragment: BoxReplyFragment
    lateinit var messageFragment : MessageFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_message)
        replyFragment = BoxReplyFragment.newInstance()
        messageFragment = MessageFragment.newInstance()
        // Registered here and unregistered in onDestroy. Without the register call onMessage would
        // receive no events, and without the unregister the bus would keep a reference to the
        // destroyed activity.
        EventBus.getDefault().register(this)
        fragments.addAll(listOf (messageFragment, replyFragment))
        initViewPager()
    }

    fun initViewPager() {
        titleBar.setTitleText("我的消息")
        pagerAdapter = MessageViewPagerAdapter(supportFragmentManager, fragments)
        vp_pager.adapter = pagerAdapter
        initMagicIndicator()
        // The pager creates the fragments' views in its first layout, and the answer fills those
        // views, so the first load is posted to run after that layout.
        vp_pager.post { loadNotifications() }

    }

    fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the titles across the bar's width instead of laying them out in a
        // scrolling strip.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabTitles.count()
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(context)
                // Normal and selected colours are the same, so the title text does not change when
                // a tab is selected and only the line indicator marks the current tab.
                titleView.normalColor = resources.getColor(R.color.TextBlack)
                titleView.selectedColor = resources.getColor(R.color.TextBlack)
                titleView.text = tabTitles[index]
                titleView.textSize = 16f
                // Tapping a title moves the pager to that page. The indicator then follows through
                // the binding at the end of initMagicIndicator.
                titleView.setOnClickListener{
                    vp_pager.currentItem = index
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed lineWidth set below, 15dp wide and 2dp
                // high, instead of sizing it to the title text.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.yOffset = SystemInfo.dipToPx(this@MessageActivity.context, 20)
                indicator.lineWidth = SystemInfo.dipToPx(this@MessageActivity.context, 15)
                indicator.lineHeight = SystemInfo.dipToPx(this@MessageActivity.context, 2)
                return indicator
            }
            override fun getTitleWeight(context: Context, index: Int): Float {
                return  1.0f;
            }
        }
        magic_tab_bar.navigator = commonNavigator
        val titleContainer = commonNavigator.titleContainer
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        // The divider between titles is an otherwise empty ColorDrawable that only reports a 15dp
        // width, which leaves a gap between the tabs.
        titleContainer.dividerDrawable = object : ColorDrawable() {
            override fun getIntrinsicWidth(): Int {
                return UIUtil.dip2px(this@MessageActivity, 15.0)
            }
        }
        // Keeps the tab bar's selection and indicator position in step with the pager's scrolling
        // and page changes.
        ViewPagerHelper.bind(magic_tab_bar, vp_pager)
    }

    fun loadNotifications() {
        val apiService = ApiClient.getInstance().createService(ApiService::class.java)
        // One response carries both lists: notify goes to the notifications fragment and reply
        // goes to the replies fragment.
        apiService.getNotifications(UserSession.userId).subscribe(object : ApiCallback<NotificationData>() {
            override fun onSuccess(data: NotificationData) {
                messageFragment.showNotifies(data.data.notify)
                replyFragment.showReplies(data.data.reply)
            }

            override fun onError(throwable: Throwable) {
                Log.d("http error", "throwable==$throwable")
            }

        })
    }

    /**
     * Events are delivered on the main thread, so the reload and the fragment updates it causes
     * start from the UI thread. Every other AppEvent value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(updateType: AppEvent) {
        when (updateType) {
            AppEvent.MESSAGE_CHEAKED -> {
                loadNotifications()
            }
            else -> return
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
