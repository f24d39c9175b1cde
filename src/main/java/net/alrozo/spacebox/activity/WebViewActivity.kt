/*
 * Shows a web page whose URL comes from the "web_url" extra. onCreate configures the WebView,
 * appends app version, channel and source query parameters, and loads the result. When each page
 * finishes loading, the title bar text is replaced with the page's title, and onDestroy detaches
 * and destroys the view.
 */
package net.alrozo.spacebox.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import com.congmingzufang.spacebox.R

import kotlinx.android.synthetic.main.activity_web.*

import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.helper.AppChannel
import net.alrozo.spacebox.wecashlibrary.util.SystemInfo

class WebViewActivity : BaseActivity() {

    /**
     * Set in onCreate before appendAppParameters reads and extends it; reading it before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var pageUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        // The title stays blank until a loaded page reports one.
        titleBar.setTitleText("")
        web_view.applyWebSettings()
        pageUrl = intent.getStringExtra("web_url")
        appendAppParameters()
        web_view.loadUrlSafely(pageUrl)

        Log.d("webview",pageUrl)
        // The client is assigned after loadUrlSafely, but that call posts the load to the view's
        // queue, so it runs after this assignment.
        web_view.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                val pageTitle = view.title
                // A null or empty page title keeps the current title text.
                if (!TextUtils.isEmpty(pageTitle)) {
                    titleBar.setTitleText(pageTitle)
                }
            }
        }
    }

    // Appends the app version, channel and source to the page URL
    fun appendAppParameters() {
        // The query is joined with "?", or "&" when the URL has one, giving the form
        // "?current_version=<name>&current_channel=<channel>&current_source=Android".
        pageUrl += (if (pageUrl.contains("?")) "&" else "?") + "current_version=" + SystemInfo.getVersionName(this) + "&current_channel=" + AppChannel.resolveChannel(this) + "&current_source=" + "Android"
        pageUrl.trim()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Every view is removed from the window's decor view before the WebView is destroyed.
        val rootView = window.decorView as ViewGroup
        rootView.removeAllViews()
        web_view.destroy()
    }
}
