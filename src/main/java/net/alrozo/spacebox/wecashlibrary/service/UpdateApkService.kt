/*
 * Downloads an APK from a URL, shows its progress in a custom notification and opens the package
 * installer once the file is ready. Callers use the companion start(), which puts the URL in the
 * "apkUrl" extra and starts the service. onStartCommand passes that URL to startDownload unless a
 * download is already running. startDownload builds the notification and hands a listener to
 * ApkDownloader. The listener's callbacks update, cancel or replace the notification, then stop
 * the service. The downloading flag and the notification fields are shared between startDownload
 * and those callbacks.
 */
package net.alrozo.spacebox.wecashlibrary.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import android.text.TextUtils
import android.widget.RemoteViews

import java.io.File

import net.alrozo.spacebox.wecashlibrary.R
import net.alrozo.spacebox.wecashlibrary.download.ApkDownloader
import net.alrozo.spacebox.wecashlibrary.download.DownloadListener

class UpdateApkService : Service() {
    // 下载状态
    private var downloading = false
    // 通知栏消息
    private var notification: Notification? = null
    private var notificationManager: NotificationManager? = null
    private var remoteViews: RemoteViews? = null
    //通知id，id相同会覆盖
    private val notificationId: Int = (System.currentTimeMillis() / 1000).toInt()
    //通知内容
    private var pendingIntent: PendingIntent? = null

    /**
     * Called from the success callback, where plain `downloading` would not refer to this field
     * from inside the anonymous listener.
     */
    fun setDownloading(downloading: Boolean) {
        this.downloading = downloading
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // While a download runs, a second start is ignored, including its URL.
        if (!downloading) {
            startDownload(intent?.getStringExtra("apkUrl")!!)
        }
        // The system will not recreate the service after killing it, so an interrupted download is
        // not restarted.
        return Service.START_NOT_STICKY
    }

    private fun startDownload(url: String) {
        // Set before the download begins so that start commands arriving meanwhile hit the guard
        // in onStartCommand.
        downloading = true
        // 初始化通知消息
        notificationManager = getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager
        remoteViews = RemoteViews(packageName, R.layout.notification_download)
        // 绑定点击动作
        val intent = Intent()
        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        // 构建notification对象
        notification = Notification.Builder(applicationContext)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.clearedit_del)
            .setContentIntent(pendingIntent)
            .setWhen(System.currentTimeMillis())
            .setContentTitle(getString(R.string.app_name))
            .setContent(remoteViews)
            .build()

        //去除滑动删除
        notification?.flags = Notification.FLAG_ONGOING_EVENT

        val apkDownloader = ApkDownloader(
            applicationContext, 1
        )
        apkDownloader.download(url, object : DownloadListener {
            override fun onProgress(
                total: Long?,
                current: Long?,
                resultFile: File
            ) {
                if (current != null && total != null) {
                    // Bytes to megabytes with two decimals in the default locale, e.g. 5242880
                    // bytes gives "5.00".
                    val totalSize = String.format("%.2f",total*1f/1024/1024)
                    val currentSize = String.format("%.2f",current*1f/1024/1024)
                    // Long integer division truncates the percentage, e.g. current 2621440 of
                    // total 5242880 gives 262144000/5242880 = 50, shown as "50%( 2.50M/5.00M )".
                    remoteViews?.setTextViewText(R.id.down_progress,"${current*100/total}%( ${currentSize}M/${totalSize}M )")
                    remoteViews?.setProgressBar(R.id.pb,100,(current*100/total).toInt(),false)
                    // RemoteViews changes only appear once the notification is posted again under
                    // the same id.
                    notificationManager?.notify(notificationId, notification)
                }
            }

            override fun onSuccess(resultFile: File) {
                // Clears the flag so that a later start can download again.
                this@UpdateApkService.setDownloading(false)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(Uri.fromFile(resultFile), "application/vnd.android.package-archive")
                // Required because the activity is started from a Service context, which has no
                // task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                notificationManager?.cancel(notificationId)
                startActivity(intent)
                this@UpdateApkService.stopSelf()
            }

            override fun onFailure(resultFile: File) {
                notificationManager?.cancel(notificationId)
                // Reuses the same remoteViews, so the last progress text stays visible, and the
                // failure text is added beneath it.
                notification = Notification.Builder(applicationContext)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.clearedit_del)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(getString(R.string.app_name))
                    .setContent(remoteViews)
                    .setContentText("下载失败")
                    .build()
                notificationManager?.notify(notificationId, notification)
                this@UpdateApkService.stopSelf()
                // Removes the partial file so that it is never left behind for the installer.
                if (resultFile.exists()) {
                    resultFile.delete()
                }
            }
        })
    }

    companion object {

        /**
         * 创建Intent
         */
        fun start(context: Context, url: String) {
            // Rejects both null and empty URLs before any Intent is built.
            if (TextUtils.isEmpty(url)) throw IllegalAccessException("url must be not null")
            val intent = Intent(context, UpdateApkService::class.java)
            intent.putExtra("apkUrl", url)
            context.startService(intent)
        }
    }
}
