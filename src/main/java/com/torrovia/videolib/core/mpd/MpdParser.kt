/*
 * Downloads a DASH manifest over HTTP, saves it under a cache folder named by the URL's md5, and
 * parses the saved file with Media3's DashManifestParser into an MpdVideoItem. The one-argument
 * overload fetches and writes the file, then hands it to the second overload. The second overload
 * reads only the first period and sorts its representations into video, audio and subtitle lists
 * by sample MIME type. It returns null for DRM-protected manifests, for manifests with no video,
 * and for any parse exception.
 */
package com.torrovia.videolib.core.mpd

import android.net.Uri

import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.dash.manifest.DashManifestParser

import com.torrovia.videolib.getRR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.ext.md5
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.kit.FileKit
import com.torrovia.videolib.kit.withMain

import java.io.File
import java.io.FileInputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MpdParser {

    suspend fun parseMpd(
        okUrl: OkUrl
    ): VideoItem? {
        // A null result is logged as a fetch failure, while a response with null respText returns
        // null without logging.
        val httpText = HttpGetSuspend.getText(okUrl)
        if (httpText != null) {
            val respText = httpText.respText
            if (respText != null) {
                val saveDir = DownloadEngine.cacheDelOnStart
                    .resolve("mpd")
                FileKit.mkdirsIfNotExist(saveDir)
                // The same URL always maps to the same file name, so fetching it again overwrites
                // the earlier copy.
                val saveFile = saveDir.resolve(
                    okUrl.url.md5() + ".mpd"
                )
                saveFile.writeText(respText)
                return parseMpd(okUrl, saveFile)
            }
        } else {
            getRR().e("获取mpd text失败")
        }
        return null
    }

    /**
     * 解析
     */
    suspend fun parseMpd(
        okUrl: OkUrl,
        mpdFile: File,
        getThumbAndFileSize: Boolean = true
    ): MpdVideoItem? {
        // The stream is opened before the try block, so an error here is thrown to the caller
        // instead of becoming null.
        val mpdInput = withContext(Dispatchers.IO) {
            FileInputStream(mpdFile)
        }
        val uri = Uri.parse(okUrl.url)
        val parser = DashManifestParser()
        try {
            val mpdItem = MpdVideoItem(okUrl, mpdFile)
            val mpdManifest = parser.parse(uri, mpdInput)
            // This guard must come before getPeriod(0), which needs at least one period.
            if (mpdManifest.periodCount <= 0) {
                getRR().e("period 数量为0")
                return null
            }
            val period0 = mpdManifest.getPeriod(0)
            val periodDurationUs: Long = mpdManifest.getPeriodDurationUs(0)
            // The manifest duration is preferred, for example 125500 ms gives 125 s by integer
            // division. A non-positive value falls back to the period duration, for example
            // 125500000 us also gives 125 s.
            withMain {
                if (mpdManifest.durationMs > 0) {
                    mpdItem.durationSecond = mpdManifest.durationMs / 1000
                } else {
                    mpdItem.durationSecond = periodDurationUs / 1000000
                }
            }
            mpdItem.periodDurationUs = periodDurationUs

            // 通过adaptationSets获取到videoRepresentations什么
            for (adaptationSet in period0.adaptationSets) {
                // 通过获取到adaptationSet获取到Representation
                for (representation in adaptationSet.representations) {
                    // A single protected representation in any adaptation set rejects the whole
                    // manifest, even if the others are clear.
                    if (representation.format.drmInitData != null) {
                        getRR().e("加密视频，处理不了！${okUrl.url}")
                        return null
                    }

                    // Representations with a null MIME type, or one matching no branch, are
                    // silently skipped.
                    when (val sampleMimeType: String? = representation.format.sampleMimeType) {
                        is String -> {
                            if (sampleMimeType.startsWith(MimeTypes.BASE_TYPE_VIDEO)) {
                                mpdItem.videoRepresentations.add(representation)

                            } else if (sampleMimeType.startsWith(MimeTypes.BASE_TYPE_AUDIO)) {
                                mpdItem.audioRepresentations.add(representation)

                            } else if (sampleMimeType.startsWith(MimeTypes.BASE_TYPE_TEXT)
                                || sampleMimeType == MimeTypes.APPLICATION_TTML
                                || sampleMimeType == MimeTypes.APPLICATION_MP4VTT
                            ) {
                                mpdItem.subtitleRepresentations.add(representation)

                            }
                        }
                    }

                }
            }

            // Audio and subtitles are optional, but at least one video representation is required.
            if (mpdItem.videoRepresentations.isEmpty()) {
                getRR().e("mpdItem.videoList 数量为0")
                return null
            }

            mpdItem.createChildVideoItem(getThumbAndFileSize)
            return mpdItem

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            // This runs on every exit, including the early null returns inside the try.
            mpdInput.close()
        }
    }

}
