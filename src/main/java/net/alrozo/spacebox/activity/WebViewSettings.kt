/*
 * Provides two WebView extensions. applyWebSettings enables JavaScript, DOM storage, databases and
 * the app cache with the default cache mode, turns zoom off, blocks file access and fits pages to
 * the screen width. loadUrlSafely posts a load to the view and tolerates a null view, a null URL
 * and exceptions from loadUrl.
 */
package net.alrozo.spacebox.activity

import android.content.pm.ApplicationInfo
import android.os.Build
import android.webkit.WebSettings
import android.webkit.WebView

/**
 * WebView相关设置
 */
fun WebView.applyWebSettings() {
    val settings = this.settings
    settings.domStorageEnabled = true
    settings.javaScriptEnabled = true
    settings.setSupportZoom(false)
    settings.builtInZoomControls = false
    settings.cacheMode = WebSettings.LOAD_DEFAULT
    settings.setAppCacheEnabled(true)
    // mixedContentMode is only set from Lollipop on, using compatibility mode.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // Remote debugging of web contents is turned on only when the app's FLAG_DEBUGGABLE bit is
        // set.
        val debuggable = (this.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        WebView.setWebContentsDebuggingEnabled(debuggable)
    }
    settings.allowContentAccess = true
    settings.blockNetworkImage = false
    // File access is disabled in all three file-related settings, while content access stays
    // enabled.
    settings.allowFileAccess = false
    settings.allowFileAccessFromFileURLs = false
    settings.allowUniversalAccessFromFileURLs = false
    settings.useWideViewPort = true // make the webview fit the width of the screen
    settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
    settings.loadWithOverviewMode = true
    settings.databaseEnabled = true
    settings.javaScriptCanOpenWindowsAutomatically = true
    settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
    settings.setPluginState(WebSettings.PluginState.ON)
    this.isHorizontalScrollBarEnabled = false
}

fun WebView?.loadUrlSafely(url: String?) {
    // A null receiver does nothing; otherwise the load runs later from the view's message queue, a
    // null URL returns inside the posted block, and any exception from loadUrl is printed instead
    // of thrown.
    this?.post {
        url ?: return@post
        try {
            this.loadUrl(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
