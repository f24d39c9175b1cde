package net.alrozo.spacebox.wecashlibrary.util

import android.content.Context

/**
 * The names the screens use for dp conversion, screen width and version; SystemInfo does the
 * work.
 */
object DensityUtil {
    fun dp2px(context: Context, dp: Int) = SystemInfo.dipToPx(context, dp)

    fun dip2px(context: Context, dp: Int) = SystemInfo.dipToPx(context, dp)

    fun dpToPx(context: Context, dp: Int) = SystemInfo.dipToPx(context, dp)

    fun getScreenWidth(context: Context) = SystemInfo.getScreenWidth(context)

    fun getVersionName(context: Context) = SystemInfo.getVersionName(context)

    /**
     * The "version_number" the server asks for, which is the version name.
     */
    fun getVersionNumber(context: Context) = SystemInfo.getVersionName(context)
}
