/*
 * Two-press exit for the back key. onKeyDown checks the time since the last press and finishes the
 * activity when it is short enough; otherwise it stores the time and shows a toast. The host
 * activity must forward its onKeyDown here and return the result.
 */
package net.alrozo.spacebox.wecashlibrary.helper

import android.app.Activity
import android.os.SystemClock
import android.view.KeyEvent
import android.widget.Toast

/**
 * Back key handling for a main screen: the first press shows "再按一次退出<appName>", a second press
 * within EXIT_INTERVAL ms finishes the activity.
 */
class DoubleClickExitHelper(private val activity: Activity, private val appName: String) {

    private var lastBackTime = 0L

    /**
     * Returns true when the key was the back key and has been handled.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false
        }
        val now = SystemClock.uptimeMillis()
        // The test is strictly under 2000 ms, so a second press at exactly 2000 ms counts as a new
        // first press. uptimeMillis is not moved by wall-clock changes.
        if (now - lastBackTime < EXIT_INTERVAL) {
            activity.finish()
        } else {
            lastBackTime = now
            Toast.makeText(activity, "再按一次退出$appName", Toast.LENGTH_SHORT).show()
        }
        return true
    }

    companion object {
        private const val EXIT_INTERVAL = 2000L
    }
}
