/*
 * Helpers shared by the Robolectric tests. start resets per-process app state and returns the
 * lazily started StubServer. waitFor lets a test wait for work the app does on other threads by
 * idling the main looper between checks. The other helpers search a view tree: find and click by
 * predicate or text, row for a RecyclerView row, and texts for what a user would read.
 */
package net.alrozo.spacebox

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tencent.mm.opensdk.openapi.WeChatStandIn
import net.alrozo.spacebox.server.StubServer
import net.alrozo.spacebox.user.UserSession
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Test support: the stand-in server on a free port (unless spacebox.api.url already names one), and
 * waiting for the app's background requests to come back to the main thread.
 */
object Backend {
    val server: StubServer? by lazy {
        // Null means an outside server is already named; otherwise the server starts once per
        // process, and its URL is published through the same property the app reads.
        if (System.getProperty("spacebox.api.url") != null) null
        else StubServer().start(0).also { System.setProperty("spacebox.api.url", it.baseUrl) }
    }

    /**
     * Call first in each test: the app keeps some things per process (ARouter its first Application,
     * SPHelper its first preferences), while Robolectric gives each test its own Application.
     */
    fun start(): StubServer? {
        // The field is private and static, so it is overwritten by reflection with the current
        // test's Application.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
                .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
        UserSession.clear()
        WeChatStandIn.reset()
        return server
    }

    /**
     * Polls every 20 ms for up to seconds (10 by default), idling the main looper first so
     * callbacks posted from background threads run; it returns false on timeout, so callers wrap
     * it in assertTrue.
     */
    fun waitFor(seconds: Int = 10, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** The first view under [view], itself included, that passes [test]. */
    fun find(view: View, test: (View) -> Boolean): View? = when {
        test(view) -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), test) }.firstOrNull()
        else -> null
    }

    /** Taps the shown text [text] under [root]. */
    fun click(root: View, text: String) =
        find(root) { it is TextView && it.isShown && it.text.toString() == text }!!.performClick()

    /** The list row one of whose texts starts with [text]. */
    fun row(list: RecyclerView, text: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { r -> texts(r).any { it.startsWith(text) } }

    /** The texts of the shown TextViews under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        // A hidden view drops its whole subtree, and blank texts are left out.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
