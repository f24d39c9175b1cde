/*
 * Starts the app from its launch intent under Robolectric, waits until the home screen shows
 * server data, then draws the window into a bitmap and saves it as a PNG, with the screen's texts
 * saved beside it. Backend is started before the activity is built.
 */
package net.alrozo.spacebox

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.app.FragmentActivity
import net.alrozo.spacebox.index.IndexActivity
import net.alrozo.spacebox.index.fragments.IndexHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as the launcher does; also the README's start command, which writes the first
 * screen's texts and picture to target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest {

    @Test
    fun launcherActivityStartsThroughTheApplication() {
        Backend.start()
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is SpaceBoxApplication)
        // The launch intent comes from the manifest's launcher entry; the !! fails the test if
        // there is none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(IndexActivity::class.java.name, launch.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch)
                .setup().get() as FragmentActivity
        // single() fails unless exactly one home fragment is attached.
        val home = activity.supportFragmentManager.fragments.filterIsInstance<IndexHomeFragment>().single()
        assertTrue(home.isVisible)
        val root = activity.window.decorView
        // The home feed's recommended rooms come from the server.
        assertTrue(Backend.waitFor { Backend.texts(root).size > 12 })

        // Width and height come from the layout done in setup(); native graphics mode makes the
        // draw produce real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // One text per line, in the order Backend.texts lists them.
        File("target/screen.txt").writeText(Backend.texts(root).joinToString("\n"))
    }
}
