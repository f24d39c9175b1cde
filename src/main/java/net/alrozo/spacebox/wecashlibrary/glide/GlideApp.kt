/*
 * Both overloads return Glide's RequestManager bound to the given context's or view's life cycle,
 * which ImageLoader2 then wraps.
 */
package net.alrozo.spacebox.wecashlibrary.glide

import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Stands in for the GlideApp that Glide's annotation processor would generate; no processor runs
 * in this build, so it hands on to Glide.with.
 */
object GlideApp {
    fun with(context: Context): RequestManager = Glide.with(context)

    fun with(view: View): RequestManager = Glide.with(view)
}
