/*
 * Uploads one video file to the server as a WorkManager job and reports each stage in a
 * notification. doWork reads the file path from the input data and builds the target URL from the
 * repository's upload prefix plus the file name. It then streams the file into a chunked PUT
 * request and maps the response code to a work result. Every showNotification call posts under the
 * same id, so each message replaces the previous one.
 */
package nl.valraro.wmtlive.data.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import nl.valraro.wmtlive.R
import nl.valraro.wmtlive.data.component.DataComponentHolder
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Uploads the video file given in the input data with an HTTP PUT request
 * and reports the progress in a notification.
 */
class UploadVideoWorker(private val appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    /**
     * The video upload URL from the server info repository is used as the prefix, which the file
     * name is appended to.
     */
    private val serverInfoRepository = DataComponentHolder.INSTANCE.component.dataSource

    /**
     * On Android O and later a notification channel must exist before notify. Creating a channel
     * whose id already exists leaves that channel unchanged.
     */
    private fun showNotification(title:String, text:String) {
        val mNotificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel: NotificationChannel = NotificationChannel("VideoUploadNotification",
                "Video Upload notification",
                NotificationManager.IMPORTANCE_DEFAULT)

            mNotificationManager.createNotificationChannel(channel)
        }
        val mBuilder = NotificationCompat.Builder(applicationContext,"VideoUploadNotification")
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(R.mipmap.ic_launcher)
        mNotificationManager.notify(1, mBuilder!!.build())
    }

    override fun doWork(): Result {

        // The path is required. It is read outside the try block, so a missing key throws before
        // any notification is shown.
        val videoPath = inputData.getString(KEY_VIDEO_FILE_PATH)!!

        val buf=ByteArray(8192)
        var conn:HttpURLConnection? = null
        val file= File(videoPath)
        // For example, a prefix ending in /upload/ and a file named clip.mp4 give
        // .../upload/clip.mp4, so the prefix has to supply its own trailing separator.
        val url=serverInfoRepository.getVideoUploadUrl()+file.name

        showNotification("Uploading...",file.name)

        try {
            val urlConnection = URL(url)
            conn = urlConnection.openConnection() as HttpURLConnection
            conn?.let {
                it.doOutput=true
                it.requestMethod = "PUT"
                // 5 * 60 * 1000 = 300000 ms, so connecting and each read may wait up to five
                // minutes.
                it.readTimeout = 5 *60 * 1000
                it.connectTimeout = 5 *60 * 1000
                // Chunked mode sends the body in 8 KiB pieces without a Content-Length, so the
                // whole file is never held in memory.
                it.setChunkedStreamingMode(8*1024)
                it.setRequestProperty("Content-Type", "application/octet-stream")
                it.setRequestProperty("User-Agent", "iphone_streamer")
                it.connect()
                val bos = BufferedOutputStream(it.outputStream,8*1024)
                val bis = BufferedInputStream(FileInputStream(file),8*1024)
                bis.use {
                    while (bis.available()>0) {
                        val count = bis.read(buf)
                        if (count > 0) bos.write(buf, 0, count)
                    }
                }
                // Closing the stream ends the request body, and only after that is the response
                // code read.
                bos.close()
                showNotification("Upload still busy",file.name)
                if (it.responseCode == 200 || it.responseCode == 201) {
                    showNotification("Upload Successfully ",file.name)
                    return Result.success()
                } else {
                    showNotification("Upload Failed",file.name)
                    return Result.failure()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showNotification("Upload Failed",file.name)
        }finally {
            // Runs on every path, including the returns inside the let block.
            conn?.disconnect()
        }
        // Reached only after an exception was caught, because every path through the let block
        // returns.
        return Result.failure()
    }

    companion object{
        const val KEY_VIDEO_FILE_PATH = "UploadVideoWorker.KEY_VIDEO_FILE_PATH"
    }
}
