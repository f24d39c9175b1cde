/*
 * Gives screen size, dp-to-pixel conversion and the app's own version data. Screen size and
 * conversion come from the context's display metrics. Version name and code come from
 * PackageManager for this app's package. If the package lookup fails, the version methods print
 * the error and return "" or 0.
 */
package net.alrozo.spacebox.wecashlibrary.util

import android.content.Context
import android.content.pm.PackageManager

open class SystemInfo {
    companion object {
        fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels

        fun getScreenHeight(context: Context) = context.resources.displayMetrics.heightPixels

        fun dipToPx(context: Context, dp: Int): Int {
            val density = context.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds to the nearest pixel for positive values, e.g.
            // 3dp at density 2.625 gives 7.875 + 0.5 = 8.375, so 8 rather than 7.
            return (dp.toFloat() * density + 0.5f).toInt()
        }

        fun getVersionName(context: Context): String {
            var version = ""
            try {
                val pi = context.packageManager
                    .getPackageInfo(context.packageName, 0)
                version = pi.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return version
        }

        fun getVersionCode(context: Context): Int {
            var version = 0
            try {
                val pi = context.packageManager
                    .getPackageInfo(context.packageName, 0)
                version = pi.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return version
        }
    }
}
