/*
 * Copies the input stream to the output file chunk by chunk. Each chunk's size is added to a
 * running total and an optional shared counter, and progress is reported. Copying ends at end of
 * stream, on a stop request, or on coroutine cancellation.
 */
package com.torrovia.videolib.httpkit

import com.torrovia.videolib.entity.StopFlag
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

internal suspend fun CoroutineScope.copyDownload(
    inputStream: Ref.ObjectRef<InputStream?>,
    buffer: ByteArray,
    outputStream: Ref.ObjectRef<FileOutputStream?>,
    bytesRead: Ref.IntRef,
    stopFlag: StopFlag?,
    downloadAtomicLong: AtomicLong?,
    hasDownload: Ref.LongRef,
    downloadCallback: ((Long) -> Unit)?
) {
    /**
     * 循环读取网络流数据并写入本地文件
     */
    while (inputStream.element!!.read(buffer).also {
            bytesRead.element = it
            if (it != -1) {
                downloadAtomicLong?.addAndGet(bytesRead.element.toLong())
                hasDownload.element += bytesRead.element.toLong()
            }
            // Runs on every read, including the final -1, so the callback gets the finished total
            // once more.
            downloadCallback?.invoke(hasDownload.element)
        } != -1) {
        //保存下载的流数据到本地文件
        outputStream.element!!.write(buffer, 0, bytesRead.element)
        // Checked after the write, so the chunk just read is saved before stopping.
        if (stopFlag != null && stopFlag.isStop) {
            break
        }
        //协程的取消不是强制的，而是协作的。这意味着你需要主动检查协程的取消状态，
        //并在适当的时候退出。检查取消状态的最常用的方式是使用ensureActive或yield函数。
        ensureActive()
    }
}
