/*
 * Callbacks for a download's per-chunk progress and final success or failure, each given the
 * target file.
 */
package net.alrozo.spacebox.wecashlibrary.download

import java.io.File

interface DownloadListener {
    fun onSuccess(file: File)
    fun onProgress(total: Long?, current: Long?, file: File)
    fun onFailure(file: File)
}
