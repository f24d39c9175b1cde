/*
 * Thin wrapper around a Glide RequestManager: with(context) or with(view) picks the manager, and
 * load, pause and resume pass through to it. getInstance skips the wrapper and returns the manager
 * itself.
 */
package net.alrozo.spacebox.wecashlibrary.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import net.alrozo.spacebox.wecashlibrary.glide.GlideApp

/**
 * Glide requests tied to the life cycle of a context (an activity's when it is one) or of a view.
 */
class ImageLoader2 private constructor(private val requests: RequestManager) {

    fun load(model: Any?): RequestBuilder<Drawable> = requests.load(model)

    /**
     * Holds back requests that have not finished, e.g. while a list is flung.
     */
    fun pause() = requests.pauseRequests()

    /**
     * Restarts the requests that pause held back.
     */
    fun resume() = requests.resumeRequests()

    companion object {
        fun with(context: Context) = ImageLoader2(GlideApp.with(context))

        fun with(view: View) = ImageLoader2(GlideApp.with(view))

        /**
         * Glide's own request manager for the context.
         */
        fun getInstance(context: Context): RequestManager = GlideApp.with(context)
    }
}
