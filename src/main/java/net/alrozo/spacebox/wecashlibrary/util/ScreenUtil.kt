package net.alrozo.spacebox.wecashlibrary.util

import android.content.Context

object ScreenUtil {
    /**
     * dp to pixels, rounded.
     */
    fun dp(context: Context, dp: Int) = SystemInfo.dipToPx(context, dp)
}
