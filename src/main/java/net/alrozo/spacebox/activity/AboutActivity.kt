/*
 * Shows the about screen: it sets the title bar text and sends taps on three views through one
 * click handler. Two of those taps open a web route with a page address, and the third hides the
 * keyboard.
 */
package net.alrozo.spacebox.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.congmingzufang.spacebox.R

import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.ResourceIds
import net.alrozo.spacebox.helper.hideKeyboard
import net.alrozo.spacebox.widget.TitlebarView

class AboutActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_about)
        initViews()
    }

    fun initViews() {
        (findViewById(ResourceIds.Id.titleBar) as TitlebarView)
                .setTitleText("关于盒子")
        (findViewById(ResourceIds.Id.tv_about) as TextView).setOnClickListener(this)
        (findViewById(ResourceIds.Id.tv_protocol) as TextView).setOnClickListener(this)
        (findViewById(ResourceIds.Id.btn_connect) as TextView).setOnClickListener(this)
    }

    /**
     * Picks the branch by comparing the tapped view with each view looked up again by id. A view
     * other than the three registered in initViews matches no branch, so nothing happens.
     */
    override fun onClick(v: View?) {
        when (v) {

            findViewById(ResourceIds.Id.btn_connect) as TextView -> {
                hideKeyboard(this)
            }

            findViewById(ResourceIds.Id.tv_about) as TextView -> {
                // Opens the route registered as "/activity/web" and passes the page address under
                // the key web_url, which the target screen is expected to read.
                ARouter.getInstance().build("/activity/web")
                        .withString("web_url", "https://www.company.example/#/hybridapph5/aboutspacebox")
                        .navigation()
            }

            findViewById(ResourceIds.Id.tv_protocol) as TextView -> {
                ARouter.getInstance().build("/activity/web")
                        .withString("web_url", "https://www.company.example/#/hybridapph5/userservicesagreement")
                        .navigation()
            }

        }

    }

}
