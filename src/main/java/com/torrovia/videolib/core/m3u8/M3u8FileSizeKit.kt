/*
 * Computes and stores fileSize for an M3u8IndexVideoItem, then calls the callback. It returns
 * without setting anything, and without calling back, when there is no m3u8, no segments or no
 * usable sample size.
 */
package com.torrovia.videolib.core.m3u8

import com.torrovia.videolib.RR
import com.torrovia.videolib.core.m3u8.videoitem.M3u8IndexVideoItem
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.kit.withMain

/**
 * m3u8的文件大小：片段都带BYTERANGE时直接相加；否则取几个样本片段的大小，按码率乘以总时长估算
 */
object M3u8FileSizeKit {

    //样本片段数
    private const val SAMPLE_COUNT = 3

    suspend fun getFileSize(item: M3u8IndexVideoItem, callback: (suspend () -> Unit)?) {
        val m3u8 = item.m3u8 ?: return
        val list = m3u8.extInfList
        if (list.isEmpty()) return
        // When every segment has a byte range the sum is exact: ranges 0-999 and 1000-1999 give
        // 2000.
        val size = if (list.all { it.httpEndRange() >= 0 }) {
            list.sumOf { it.httpEndRange() - it.httpStartRange() + 1 }
        } else {
            // With 10 segments, the samples are indexes 0, 5 and 9.
            val samples = if (list.size <= SAMPLE_COUNT) list else
                listOf(list.first(), list[list.size / 2], list.last())
            var bytes = 0L
            var seconds = 0.0
            for (extInf in samples) {
                val url = extInf.getFullUrl(item.okUrl.url) ?: continue
                val len = if (extInf.httpEndRange() >= 0) {
                    extInf.httpEndRange() - extInf.httpStartRange() + 1
                } else {
                    // A non-2xx response or a missing length becomes -1, and that sample is
                    // skipped.
                    HttpGetSuspend.getHttpResponseInfo(OkUrl(url, item.okUrl.headers), true)
                        ?.takeIf { it.code in 200..299 }?.realContentLength() ?: -1L
                }
                if (len <= 0) continue
                bytes += len
                seconds += extInf.durationSec
            }
            if (bytes <= 0) {
                RR.e("m3u8文件大小获取失败:${item.okUrl.url}")
                return
            }
            // Example: samples of 3 MB over 30 s with a 600 s playlist give 3 MB / 30 * 600 = 60
            // MB. With three or fewer segments, all are sampled and the bytes are summed without
            // scaling.
            if (samples.size == list.size || seconds <= 0) bytes
            else (bytes / seconds * m3u8.durationSec).toLong()
        }
        // Set on the main thread before the callback runs.
        withMain { item.fileSize = size }
        callback?.invoke()
    }
}
