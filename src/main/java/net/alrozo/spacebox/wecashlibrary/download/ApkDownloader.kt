/*
 * Downloads a file from an http or https URL into space.apk in the app's external cache directory
 * and reports the outcome to a DownloadListener. download splits the URL into a base URL and a
 * last path segment, builds a Retrofit instance for that base and enqueues a streaming GET from
 * DownloadService. When a body arrives, a new thread replaces the file with the streamed bytes and
 * reports progress per chunk, then success or failure. Every listener call, failures included,
 * receives the same file object.
 */
package net.alrozo.spacebox.wecashlibrary.download

import android.content.Context
import android.text.TextUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.concurrent.thread
import net.alrozo.spacebox.wecashlibrary.rx.RxCallAdapters
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApkDownloader(private val mContext: Context, private val mode: Int) {

    private var fileName: String = "space.apk"
    /**
     * Set once in init, so every download on this instance writes to and reports this same file.
     */
    private var file: File

    init {
        file = if (mode == 1) {
            File(mContext.externalCacheDir, fileName)
        } else {
            File(mContext.externalCacheDir, fileName)
        }
    }

    fun download(fileUrl: String, listener: DownloadListener?) {
        if (TextUtils.isEmpty(fileUrl)) {

            listener?.onFailure(file)

        } else if (fileUrl.startsWith("http://") || fileUrl.startsWith("https://")) {
            // everything up to the last slash is the base url, the rest is the file path
            val index = fileUrl.lastIndexOf("/")

            if (index == fileUrl.length - 1) {
                listener?.onFailure(file)
            } else {
                val baseUrl = fileUrl.substring(0, index + 1)
                val retrofit = Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addCallAdapterFactory(RxCallAdapters.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()

                retrofit
                        .create(DownloadService::class.java)
                        .download(fileUrl.substring(index + 1))
                        .enqueue(object : Callback<ResponseBody> {
                            override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                                // An error status (404, 500 ...) comes without a body.
                                if (response?.body() == null) {
                                    listener?.onFailure(file)
                                    return
                                }

                                // The copy runs on its own thread, so onProgress, onSuccess and
                                // the copy-time onFailure reach the listener from that thread
                                // rather than from the Retrofit callback.
                                thread {
                                    // The stream below opens in append mode, so any old file is
                                    // deleted first to keep its bytes out of the new download.
                                    if (file.exists()) {
                                        file.delete()
                                    }
                                    val inputStream = response?.body()?.byteStream()
                                    // OkHttp reports -1 here when the server sends no length, and
                                    // that value is passed to onProgress as the total.
                                    val length = response?.body()?.contentLength()
                                    var totalReaded: Long = 0
                                    val outputStream = FileOutputStream(file, true)
                                    val buffer = ByteArray(4096)
                                    try {
                                        var readed = inputStream?.read(buffer)!!
                                        // read returns -1 at the end of the stream, which ends the
                                        // loop. With a 10000-byte body and reads that fill this
                                        // 4096-byte buffer, the reported totals are 4096, 8192 and
                                        // 10000.
                                        while (readed > 0) {
                                            outputStream.write(buffer, 0, readed)
                                            totalReaded += readed
                                            readed = inputStream?.read(buffer)!!
                                            listener?.onProgress(length, totalReaded, file)
                                        }
                                        inputStream?.close()
                                        outputStream.flush()
                                        outputStream.close()
                                    } catch (e: IOException) {
                                        inputStream?.close()
                                        outputStream.close()
                                        listener?.onFailure(file)
                                        return@thread
                                    }
                                    listener?.onSuccess(file)
                                }

                            }

                            override fun onFailure(call: Call<ResponseBody>?, e: Throwable?) {
                                listener?.onFailure(file)
                            }


                        })
            }

        }


    }

    companion object

}
