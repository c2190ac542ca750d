/*
 * Downloads a URL into one file by splitting its length into three byte ranges, fetching each
 * range on its own IO coroutine into a temp file under downloadDir/tmp, then joining the temp
 * files in index order. While the range jobs run, a Default-dispatcher coroutine reads a shared
 * AtomicLong once a second and reports progress through tick. Temp files left from an earlier run
 * are counted toward progress, and a part whose length already equals its range size is skipped,
 * so an interrupted download can resume. Merging starts only after every range job has been
 * joined.
 */
package com.torrovia.videolib.core.common

import com.torrovia.videolib.RR
import com.torrovia.videolib.core.MediaType
import com.torrovia.videolib.core.task.DownloadProgress
import com.torrovia.videolib.entity.ErrReason
import com.torrovia.videolib.entity.StopFlag
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.kit.FileKit
import com.torrovia.videolib.kit.withMain
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

object MultiThreadDownloader {

    /**
     * Both download and merge loop over this many part indexes, so the temp file names they build
     * must stay in step.
     */
    const val MAX_THREAD = 3

    /**
     * @param tick 每隔1000ms回调一次
     */
    suspend fun download(okUrl: OkUrl,
                         downloadDir: File,
                         fileName: String,
                         stopFlag: StopFlag,
                         mediaType: MediaType = MediaType.VIDEO,
                         tick: suspend (DownloadProgress) -> Unit): Boolean {
        // With no response info the call fails before any temp file is created.
        val httpResponseInfo = HttpGetSuspend.getHttpResponseInfo(okUrl, true) ?: run {
            RR.e("CommonDownloader.getHttpResponseInfo返回null:${okUrl.url}")
            return false
        }

        val realContentLength = httpResponseInfo.realContentLength()
        // Without a positive length no ranges can be computed, so the body is fetched in one
        // request straight to the final path and tick is never called.
        if (realContentLength <= 0) {
            RR.e("CommonDownloader.网络获取文件大小为0:${okUrl.url}")
            return HttpGetSuspend.downloadAll(okUrl, downloadDir.resolve(fileName).absolutePath, stopFlag = stopFlag)
        }

        // For a length of 10, step is 3 and the ranges become [0,2], [3,5] and [6,9], because the
        // last part takes the remainder.
        val step = realContentLength / 3  // 每个线程下载的字节数
        //统计所有线程下载进度
        val allThreadsDownloadedBytes = AtomicLong(0)

        val tmpDir = downloadDir.resolve("tmp")
        FileKit.mkdirsIfNotExist(tmpDir)
        val jobs = mutableListOf<Job>()
        var rst = true // 下载结果
        // Only the progress coroutine reads and writes this value, and uses it to compute the
        // bytes gained since the previous tick.
        var lastDownloadedByte = 0L
        // 协程作用域
        val taskScope = CoroutineScope(coroutineContext)
        // 每秒回调一次下载进度
        val readJob = taskScope.launch(Dispatchers.Default) {
            while (isActive) {
                val downloadedBytes = allThreadsDownloadedBytes.get()

                tick(
                    DownloadProgress(
                        realContentLength,
                        downloadedBytes,
                        downloadedBytes - lastDownloadedByte,
                        downloadedBytes * 1f / realContentLength, mediaType
                    )
                )

                lastDownloadedByte = downloadedBytes

                delay(1000)
            }
        }

        for (i in 0 until MAX_THREAD) {
            val begin = i * step // i*step ~ (i+1)*step-1
            val end = if (i == 2) {
                realContentLength - 1 // 最后一个线程要下载到文件最后一个字节
            } else {
                begin + step - 1
            } // 下载字节区间 [begin,end]
            val tmpSize = end - begin + 1 //预计temp文件大小
            val tmpFile = tmpDir.resolve("${i}.tmp.${mediaType}")
            // Bytes already on disk are counted first so that progress includes resumed parts, and
            // an incomplete part is then requested again.
            if (tmpFile.exists()) {
                allThreadsDownloadedBytes.addAndGet(tmpFile.length())
                if (tmpFile.length() == tmpSize) {
                    //单个线程缓存完成。需检验临时文件长度==预计文件长度 否则需要重新下载
                    continue
                }
            }
            val job = taskScope.launch(Dispatchers.IO) {
                val download = HttpGetSuspend.downloadAll(okUrl, tmpFile.absolutePath, begin, end, stopFlag, null, allThreadsDownloadedBytes)

                // Once any range fails, rst stays false for the rest of the run.
                rst = download && rst

                if (!rst) {
                    //下载失败
                    withMain {
                        // A response code of -1 is reported as a network error, and any other
                        // failing code as a link error.
                        stopFlag.errReason = when (okUrl.respCode) {
                            // 网络异常
                            -1 -> ErrReason.NET_ERR
                            // 链接异常(即服务器返回异常)
                            else -> ErrReason.LINK_ERR
                        }
                    }
                }
            }
            jobs.add(job)
        }
        // The list is empty when every part was already complete on disk.
        if (jobs.isNotEmpty()) jobs.joinAll()

        readJob.cancelAndJoin()
        // 取消回调协程
        readJob.cancel()

        return if (rst) {
            // Parts are merged only when every launched range succeeded.
            merge(downloadDir, fileName, mediaType)
        } else {
            false
        }
    }

    /**
     * 合并文件
     */
    private fun merge(downloadDir: File, fileName: String, mediaType: MediaType): Boolean {
        val buf = ByteArray(1024 * 10)
        val files = arrayListOf<File>()
        try {
            // Removing the old file keeps the "rw" RandomAccessFile from leaving bytes behind its
            // new end.
            val videoFile = downloadDir.resolve(fileName)
            if (videoFile.exists()) {
                videoFile.delete()
            }
            RandomAccessFile(videoFile, "rw").use { targetFile ->
                for (i in 0 until MAX_THREAD) {
                    val f2 = downloadDir.resolve("tmp").resolve("${i}.tmp.${mediaType}")
                    files.add(f2)
                    var len: Int
                    try {
                        val fis = BufferedInputStream(FileInputStream(f2))
                        fis.use {
                            // Each part is copied in 10 KiB chunks, appending after the previous
                            // part.
                            while (fis.read(buf).also { len = it } != -1) {
                                targetFile.write(buf, 0, len)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A missing or unreadable part aborts the merge and returns false, leaving
                        // the temp files in place.
                        return false
                    }
                }
            }

            //删除temp文件
            files.forEach {
                // Temp files are deleted only after all parts were copied, and the results of
                // those deletes are ignored.
                it.delete() //删除小文件
            }

            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
}
