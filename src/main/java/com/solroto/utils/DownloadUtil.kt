/*
 * Streams an HTTP response body to disk through one shared OkHttpClient and reports to an
 * OnDownloadListener. download only enqueues the call, so every listener callback runs on OkHttp's
 * worker thread, not the caller's. The body is copied in 2048-byte chunks into saveDir/fileName,
 * with a progress report after each chunk and then success. Transport errors, unsuccessful replies
 * and read or write errors all end in onDownloadFailed.
 */
package com.solroto.utils

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Downloads a file over HTTP into saveDir/fileName, reporting percent progress to the listener from
 * OkHttp's thread.
 */
class DownloadUtil private constructor() {

    private val okHttpClient = OkHttpClient()

    companion object {
        // The single instance; with the private constructor, get() is the only way in, so all
        // downloads share okHttpClient.
        private val downloadUtil = DownloadUtil()

        fun get(): DownloadUtil {
            return downloadUtil
        }
    }

    fun download(url: String, saveDir: String, fileName: String, listener: OnDownloadListener) {
        val request = Request.Builder().url(url).build()
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onDownloadFailed(e)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body()
                    // An unsuccessful status or a missing body becomes an IOException so it
                    // reaches onDownloadFailed through the catch below, with the status code in
                    // its message.
                    if (!response.isSuccessful || body == null) {
                        throw IOException("HTTP " + response.code())
                    }
                    val dir = File(saveDir)
                    dir.mkdirs()
                    val file = File(dir, fileName)
                    val total = body.contentLength()
                    var sum = 0L
                    body.byteStream().use { input ->
                        FileOutputStream(file).use { output ->
                            val buf = ByteArray(2048)
                            var len = input.read(buf)
                            while (len != -1) {
                                output.write(buf, 0, len)
                                sum += len
                                // contentLength is -1 when the length is unknown, and then no
                                // progress is reported at all. The product is taken in Long before
                                // dividing, so 3000 of 12000 bytes gives 3000 * 100 / 12000 = 25.
                                if (total > 0) {
                                    listener.onDownloading((sum * 100 / total).toInt())
                                }
                                len = input.read(buf)
                            }
                        }
                    }
                    // Reached only after both streams have been closed by use, so the file on disk
                    // is complete.
                    listener.onDownloadSuccess(file)
                } catch (e: Exception) {
                    listener.onDownloadFailed(e)
                }
            }
        })
    }

    interface OnDownloadListener {
        fun onDownloadSuccess(file: File?)

        fun onDownloading(progress: Int)

        fun onDownloadFailed(e: Exception?)
    }
}
