package net.alrozo.spacebox

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.alrozo.spacebox.server.StubServer
import org.robolectric.Shadows.shadowOf

/**
 * Test support: the stand-in server on a free port (unless spacebox.api.url already names one), and
 * waiting for the app's background requests to come back to the main thread.
 */
object Backend {
    val server: StubServer? by lazy {
        if (System.getProperty("spacebox.api.url") != null) null
        else StubServer().start(0).also { System.setProperty("spacebox.api.url", it.baseUrl) }
    }

    fun start() = server

    fun waitFor(seconds: Int = 10, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** The texts of the shown TextViews under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
