/*
 * Runs under Robolectric: each path in SpaceBoxApplication.routes, navigated through ARouter, must
 * start exactly its mapped activity with the caller's extras, and each path RouteMap.routes names
 * must be one of those entries.
 */
package net.alrozo.spacebox

import com.alibaba.android.arouter.launcher.ARouter
import net.alrozo.spacebox.config.RouteMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RoutesTest {

    @Test
    fun everyPathOpensItsActivityWithTheCallersExtras() {
        Backend.start()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        for ((path, target) in SpaceBoxApplication.routes) {
            ARouter.getInstance().build(path).withString("web_url", path).withInt("roomId", 7).navigation()
            // Pops the oldest recorded start, so each navigation is matched to its own intent; one
            // that starts nothing yields null and fails at component!!.
            val intent = app.nextStartedActivity
            assertEquals(path, target.name, intent.component!!.className)
            assertEquals(path, intent.getStringExtra("web_url"))
            assertEquals(7, intent.getIntExtra("roomId", -1))
        }
        // The server's banner and promotion keys reach their screens through the same table.
        for ((key, path) in RouteMap.routes) {
            ARouter.getInstance().build(path).navigation()
            assertEquals(key, SpaceBoxApplication.routes[path]!!.name, app.nextStartedActivity.component!!.className)
        }
    }
}
