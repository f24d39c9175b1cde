/*
 * Resolves a base directory named SpaceBox_App once and caches its path. On the first call this is
 * the external storage root when external storage is mounted, otherwise the app's cache directory.
 * getImageDir builds an image folder under it and creates that folder on disk if missing.
 */
package net.alrozo.spacebox.helper

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import java.io.File

object StorageHelper {

    /**
     * 缓存的基础目录
     */
    private var cachedDir: String? = null

    private fun resolveBaseDir(context: Context): String {
        // The first path is reused, so later changes in the mount state are not seen.
        if (!TextUtils.isEmpty(cachedDir)) {
            return cachedDir!!
        }

        val dirPath: String
        if (!isExternalMounted) {
            // 使用内部存储作为缓存目录
            dirPath = context.cacheDir.absolutePath + File.separator + "SpaceBox_App"
        } else {
            // 使用外部存储作为缓存目录

            dirPath = Environment.getExternalStorageDirectory()
                    .toString() + File.separator + "SpaceBox_App"
        }
        cachedDir = dirPath
        return cachedDir!!
    }


    private fun ensureDir(dirPath: String) {
        val dir = File(dirPath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    /**
     * @return 非空
     */
    fun getImageDir(context: Context): String {
        // java.io.File collapses the doubled separator and drops the trailing slash, giving a path
        // that ends in SpaceBox_App/image.
        val dir = File(resolveBaseDir(context) + File.separator
                + "/image/")
        ensureDir(dir.absolutePath)

        return dir.absolutePath
    }

    // 外部存储是否挂在
    private val isExternalMounted: Boolean
        get() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
}
