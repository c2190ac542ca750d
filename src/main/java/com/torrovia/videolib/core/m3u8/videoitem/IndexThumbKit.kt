/*
 * Produces a thumbnail from one segment of an HLS media playlist, or reports the playlist as audio
 * when that segment holds no video. getImage downloads the chosen segment, using its byte range
 * when it has one, into a temporary file. It decrypts the segment when it is AES-128 keyed and
 * puts the EXT-X-MAP init section in front of it when the playlist has one. It then probes the
 * stream types with FFprobe. An audio-only segment becomes an AudioItem handed to
 * onFoundAudioItem; any other segment goes to VideoThumbKit, and the thumbnail path is stored on
 * the item. The item's isLoadingThumb flag is set on the main thread before the work and cleared
 * in finally, where the temporary segment is also deleted.
 */
package com.torrovia.videolib.core.m3u8.videoitem

import com.arthenica.ffmpegkit.FFprobeKit
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.audio.AudioItem
import com.torrovia.videolib.core.audio.AudioType
import com.torrovia.videolib.core.m3u8.baseparse.M3u8ParseKit
import com.torrovia.videolib.core.m3u8.model.ExtInf
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.generateMd5ThumbFile
import com.torrovia.videolib.kit.StrKit
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.VideoThumbKit
import java.io.File
import java.math.BigInteger
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 取m3u8某一片段的一帧作缩略图；片段只有音频时，报告为音频
 */
object IndexThumbKit {

    /**
     * @param file 缩略图保存位置，null时为链接md5命名的缓存
     * @param segIndex 片段下标，越界时取第一个
     */
    suspend fun getImage(
        item: M3u8IndexVideoItem,
        file: File?,
        segIndex: Int,
        onSuccess: (suspend () -> Unit)?,
        onFoundAudioItem: (suspend (AudioItem, M3u8IndexVideoItem) -> Unit)? = null
    ) {
        val m3u8 = item.m3u8 ?: return
        // An out-of-range segIndex falls back to the first segment; an empty segment list returns
        // before the loading flag is ever set, so no cleanup is needed.
        val extInf = m3u8.extInfList.getOrNull(segIndex) ?: m3u8.extInfList.firstOrNull() ?: return
        val segUrl = extInf.getFullUrl(item.okUrl.url) ?: return
        val thumbFile = file ?: item.okUrl.generateMd5ThumbFile()
        // Set before the try block so the finally below always clears it again, whichever return
        // is taken.
        withMain { item.isLoadingThumb = true }
        // The random prefix gives two calls for the same segment index different temporary files
        // in the shared cache folder.
        val segFile = DownloadEngine.cacheDelOnStart.resolve(
            "${StrKit.generateRandomString()}_${extInf.index}.${m3u8.extensionName}"
        )
        try {
            val segOkUrl = OkUrl(segUrl, item.okUrl.headers)
            // Passes the segment's byte-range bounds, so a single_file playlist fetches only its
            // slice of the shared file.
            val ok = HttpGetSuspend.downloadAllUseTmp(segOkUrl, segFile.absolutePath, extInf.httpStartRange(), extInf.httpEndRange())
            if (!ok) {
                RR.e("IndexThumbKit片段下载失败:$segUrl")
                return
            }
            // Decryption rewrites segFile in place; a false result ends getImage without a
            // thumbnail.
            if (!decryptIfNeeded(item, extInf, segFile)) return
            // A fragmented mp4 segment is readable only behind its EXT-X-MAP init section.
            m3u8.xMapList.firstOrNull()?.let { xMap ->
                val mapUrl = M3u8ParseKit.getFullUrl(item.okUrl.url, xMap.uri) ?: return
                // The bare return statements in this block return from getImage itself, because
                // let is inline; the finally block still runs.
                val mapPath = M3u8HttpKit.getM3u8Map(OkUrl(mapUrl, item.okUrl.headers), xMap.httpStartRange(), xMap.httpEndRange()) ?: return
                // The init bytes must come first so that FFprobe and the thumbnailer see the moov
                // box before the media fragment.
                segFile.writeBytes(File(mapPath).readBytes() + segFile.readBytes())
            }
            val streams = FFprobeKit.getMediaInformation(segFile.absolutePath)
                ?.mediaInformation?.streams?.map { it.type } ?: emptyList()
            // Counts as audio-only only when no stream is video and at least one is audio; a
            // segment with no streams falls through.
            if ("video" !in streams && "audio" in streams) {
                RR.i("m3u8只有音频:${item.okUrl.url}")
                if (onFoundAudioItem != null) {
                    val audioItem = AudioItem(item.okUrl)
                    audioItem.audioType = AudioType.AudioM3u8
                    audioItem.m3u8 = m3u8
                    // The playlist duration is truncated to whole seconds, so 2.9 becomes 2.
                    audioItem.duration = m3u8.durationSec.toLong()
                    onFoundAudioItem(audioItem, item)
                }
                return
            }
            // thumbPath is published on the main thread, and only after thumbVideo reports
            // success; onSuccess runs after that assignment.
            if (VideoThumbKit.thumbVideo(segFile.absolutePath, thumbFile.absolutePath)) {
                withMain { item.thumbPath = thumbFile.absolutePath }
                onSuccess?.invoke()
            }
        } finally {
            // Runs on every path, including the early returns and exceptions, so no decrypted or
            // joined segment is left behind.
            segFile.delete()
            withMain { item.isLoadingThumb = false }
        }
    }

    /** AES-128的片段在本地解密后再取帧；取不到key时返回false */
    private suspend fun decryptIfNeeded(item: M3u8IndexVideoItem, extInf: ExtInf, segFile: File): Boolean {
        // A segment without a key, or with a method other than AES-128, is left as downloaded and
        // counts as success.
        val xKey = extInf.xKey ?: return true
        if (!xKey.method.equals("AES-128", true)) return true
        val keyUrl = M3u8ParseKit.getFullUrl(item.okUrl.url, xKey.uri) ?: return false
        // The key is fetched with the playlist's own headers and read back from the path returned;
        // a missing URL or key path stops the thumbnail.
        val keyPath = M3u8HttpKit.getM3u8Key(OkUrl(keyUrl, item.okUrl.headers)) ?: return false
        return try {
            // IV未给出时为片段的序号
            val iv = xKey.iv?.let { hex ->
                val bytes = BigInteger(hex.removePrefix("0x").removePrefix("0X"), 16).toByteArray()
                // A hex IV is right-aligned into 16 bytes. BigInteger may add a leading sign byte
                // and give 17 bytes, so only the last 16 are kept; shorter values are left-padded
                // with zeros. For example, "0x01" becomes fifteen zero bytes followed by 0x01.
                ByteArray(16).also { out ->
                    val src = if (bytes.size > 16) bytes.copyOfRange(bytes.size - 16, bytes.size) else bytes
                    src.copyInto(out, 16 - src.size)
                }
            } ?: ByteArray(16).also { out ->
                BigInteger.valueOf(extInf.index.toLong()).toByteArray().let { it.copyInto(out, 16 - it.size) }
            }
            // CBC with PKCS5 padding: doFinal strips the padding. A wrong key length or bad
            // padding throws, and the catch below turns that into false.
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(File(keyPath).readBytes(), "AES"), IvParameterSpec(iv))
            segFile.writeBytes(cipher.doFinal(segFile.readBytes()))
            true
        } catch (e: Exception) {
            RR.e("片段解密失败:${e.message}")
            false
        }
    }
}
