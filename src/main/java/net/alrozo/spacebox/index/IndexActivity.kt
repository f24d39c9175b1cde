/*
 * Hosts the four bottom tabs of the main screen, each backed by a fragment that is built on its
 * first click and then kept. Every way of reaching a tab (a tap, the indexTab extra in
 * onNewIntent, or an AppEvent from EventBus) goes through that tab's click listener. The listener
 * sets full-screen mode, marks the tab selected and calls switchFragment, which hides the previous
 * fragment and shows the new one. onCreate registers with EventBus and onDestroy unregisters.
 */
package net.alrozo.spacebox.index

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.congmingzufang.spacebox.R
import com.zhuge.analysis.stat.ZhugeSDK
import kotlinx.android.synthetic.main.activity_index.*
import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.event.AppEvent
import net.alrozo.spacebox.helper.SPHelper
import net.alrozo.spacebox.index.fragments.IndexHomeFragment
import net.alrozo.spacebox.index.fragments.IndexMallFragment
import net.alrozo.spacebox.index.fragments.IndexMineFragment
import net.alrozo.spacebox.index.fragments.IndexOrderFragment
import net.alrozo.spacebox.wecashlibrary.helper.DoubleClickExitHelper
import net.alrozo.spacebox.wecashlibrary.util.NetworkUtil
import net.alrozo.spacebox.wecashlibrary.widget.BaseDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IndexActivity : BaseActivity() {
    /**
     * Created lazily by the matching tab listener and reused afterwards, so each tab's fragment
     * keeps its state while the user switches tabs.
     */
    private var homeFragment: Fragment? = null
    private var orderFragment: Fragment? = null
    private var mallFragment: Fragment? = null
    private var mineFragment: Fragment? = null
    /**
     * The fragment on screen now; switchFragment hides it before showing another, and it stays
     * null until the first tab click.
     */
    private var currentFragment: Fragment? = null
    /**
     * Filled in onCreate before any listener can run, so selectTab can clear all four tabs.
     */
    private var tabViews: Array<TextView>? = null
    private lateinit var mDoubleClickExitHelper: DoubleClickExitHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        mDoubleClickExitHelper = DoubleClickExitHelper(this, getString(R.string.app_name))
        setContentView(R.layout.activity_index)

        tabViews = arrayOf(index_Img_Box, index_Img_Order, index_Img_Shop, index_Img_Mine)
        index_Img_Box.setOnClickListener {
            setFullScreen(true)
            if (homeFragment == null) homeFragment = IndexHomeFragment.newInstance()
            selectTab(index_Img_Box)
            switchFragment(homeFragment)
        }
        index_Img_Order.setOnClickListener {
            // The order tab is the only one that turns full-screen mode off.
            setFullScreen(false)
            if (orderFragment == null) orderFragment = IndexOrderFragment.newInstance()
            selectTab(index_Img_Order)
            switchFragment(orderFragment)
        }
        index_Img_Shop.setOnClickListener {
            setFullScreen(true)
            if (mallFragment == null) mallFragment = IndexMallFragment.newInstance()
            selectTab(index_Img_Shop)
            switchFragment(mallFragment)
        }
        index_Img_Mine.setOnClickListener {
            setFullScreen(true)
            if (mineFragment == null) mineFragment = IndexMineFragment.create()
            selectTab(index_Img_Mine)
            switchFragment(mineFragment)
        }
        // Opens the home tab at start by running its listener, which creates and shows the home
        // fragment.
        index_Img_Box.performClick()
        // show the guide page on first launch
        Handler().postDelayed({
            // The flag reads true when nothing is stored and is written false right after
            // navigating, so the guide opens only on a launch that finds no stored flag.
            if (SPHelper.obtain(applicationContext).get("firstUse", true)) {
                ARouter.getInstance().build("/page/guide").navigation()
                SPHelper.obtain(applicationContext).put("firstUse", false)
            }
        }, 100)
        if (!NetworkUtil.isConnected(this))
            // Builds a notice whose single button only dismisses it.
            BaseDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("网络断开了连接，请检查网络连接哦")
                    .setRightButton("确定", DismissListener)
                    .create()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so the bus stops delivering events to the
        // destroyed activity.
        EventBus.getDefault().unregister(this)
        ZhugeSDK.getInstance().flush(applicationContext)
    }

    private fun switchFragment(fragment: Fragment?) {
        fragment?.let {
            val ft = supportFragmentManager.beginTransaction()
            // Does nothing when the fragment is already added and visible, so tapping the current
            // tab again commits no transaction. Example: from home, tapping orders adds the order
            // fragment, hides home, shows orders and commits; tapping orders again skips the whole
            // block.
            if (!it.isAdded || !it.isVisible) {
                if (!it.isAdded) {
                    ft.add(R.id.activity_index_layout_fragment, it)
                }
                if (currentFragment != it) {
                    currentFragment?.apply {
                        ft.hide(this)
                    }
                    ft.show(it)
                    currentFragment = fragment
                }
                ft.commit()
            }
        }
    }

    private fun selectTab(view: TextView) {
        // Clears every tab first so that exactly one tab ends up selected.
        for (mTabView in tabViews!!) {
            mTabView.isSelected = false
        }
        view.isSelected = true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A missing extra reads as 0 and opens the home tab; values outside 0 to 3 leave the
        // current tab unchanged.
        when (intent.getIntExtra("indexTab", 0)) {
            0 -> index_Img_Box.performClick()
            1 -> index_Img_Order.performClick()
            2 -> index_Img_Shop.performClick()
            3 -> index_Img_Mine.performClick()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Returning true consumes every back press, so the default back handling never
                // runs and exit depends on the helper alone.
                mDoubleClickExitHelper.onKeyDown(keyCode, event)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Runs on the main thread because it clicks views; only the home and mine events switch tabs,
     * and all other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: AppEvent) {
        when (event) {
            AppEvent.TAB_HOME -> index_Img_Box.performClick()
            AppEvent.TAB_MINE -> index_Img_Mine.performClick()
            else -> {
            }
        }
    }

    /**
     * Shared listener with no state; it only dismisses the dialog it is attached to.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }
}
