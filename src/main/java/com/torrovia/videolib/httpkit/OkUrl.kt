/*
 * Describes one request target: the url, its request headers and origin, what the last response
 * returned, and the media type found for it. Each redirect hop is followed through a copy made by
 * copyOkUrl. The copy shares the OkUrlOption retry budget and the redirect list with its original.
 * OkUrlOption.isRedirect decides from a connection whether another hop is due.
 */
package com.torrovia.videolib.httpkit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.audio.AudioType
import com.torrovia.videolib.core.img.ImageType
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * A link with the headers to fetch it and what the last request answered.
 * redirectRecordList starts with the url itself and gets every hop; copies made for a redirect share it.
 */
class OkUrl(
    val url: String,
    headers: Map<String, String>? = null,
    var respText: String? = null,
    var webUrl: String? = null,
    val okUrlFrom: OkUrlFrom = OkUrlFrom.Default,
    val isRecordRedirect: Boolean = false,
    val referer: String? = null,
) {
    var headers: Map<String, String>? = headers

    var respCode: Int = 0
    var respContentType: String? = null
    /**
     * -1 marks an unknown length; resetResp restores these defaults.
     */
    var respContentLength: Long = -1L
    var responseHeaders: Map<String, String>? = null

    var videoType: VideoType? = null
    var imageType: ImageType? = null
    var audioType: AudioType? = null

    var status by mutableStateOf(OkUrlStatus.Wait)

    var option = OkUrlOption()
        private set

    /**
     * A copy-on-write list, so hops can be appended while another thread iterates it; copyOkUrl
     * swaps the original's list into each copy.
     */
    private var redirectRecord: MutableList<String> = CopyOnWriteArrayList(listOf(url))

    val redirectRecordList: List<String> get() = redirectRecord

    /** The url the redirects ended at. */
    val realUrl: String get() = redirectRecord.lastOrNull() ?: url

    init {
        // The key test is case-sensitive: headers that already have Referer keep it, and the
        // referer argument is added only when that key is absent.
        if (referer != null && this.headers?.containsKey("Referer") != true) {
            this.headers = (this.headers ?: emptyMap()) + ("Referer" to referer)
        }
    }

    internal fun recordRedirect(hop: String) {
        // Only a repeat of the last entry is skipped, so a, b, a records all three.
        if (redirectRecord.lastOrNull() != hop) redirectRecord.add(hop)
    }

    /** A new link for a redirect target; it keeps headers, origin, types, the retry budget and the shared redirect record. */
    fun copyOkUrl(newUrl: String, realUrl: String? = null): OkUrl {
        // No referer is passed, but the copied headers already hold any Referer this link added in
        // init.
        val copy = OkUrl(newUrl, headers, null, webUrl, okUrlFrom, isRecordRedirect)
        copy.videoType = videoType
        copy.imageType = imageType
        copy.audioType = audioType
        copy.option = option
        copy.redirectRecord = redirectRecord
        // Starting from [a], copyOkUrl(b) leaves [a, b] in the shared list, so both links report b
        // as realUrl.
        recordRedirect(newUrl)
        if (realUrl != null) recordRedirect(realUrl)
        return copy
    }

    fun resetResp() {
        respText = null
        respCode = 0
        respContentType = null
        respContentLength = -1L
        responseHeaders = null
    }

    fun writeHeaders(conn: HttpURLConnection) {
        val map = linkedMapOf<String, String>()
        // A null key is the status line; repeated headers are joined, so two Set-Cookie values
        // become one comma-separated entry.
        conn.headerFields.forEach { (key, values) ->
            if (key != null && values != null) map[key] = values.joinToString(", ")
        }
        responseHeaders = map
    }

    override fun toString(): String = "OkUrl($url, code=$respCode, type=$respContentType)"
}

/**
 * With maxRetry 2, reTry returns true, true, then false from the third call on; the atomic counter
 * keeps that count across threads sharing this option.
 */
class OkUrlOption(private val maxRetry: Int = 2) {
    private val retryCount = AtomicInteger(0)

    /** True while retries are left; each call uses one. */
    fun reTry(): Boolean = retryCount.incrementAndGet() <= maxRetry

    /**
     * The url to go to next when the response is a redirect, recorded in okUrl's redirect record.
     * A redirect the connection followed by itself is recorded too, and gives null.
     */
    fun isRedirect(conn: HttpURLConnection, okUrl: OkUrl): String? {
        val code = conn.responseCode
        if (code !in 300..399) {
            val followed = conn.url.toString()
            // A redirect that the connection followed on its own still gets its final url recorded
            // here, so realUrl reflects it.
            if (followed != okUrl.url) okUrl.recordRedirect(followed)
            return null
        }
        val location = conn.getHeaderField("Location") ?: return null
        val next = try {
            URL(URL(okUrl.url), location).toString()
        } catch (e: Exception) {
            RR.e("不可用的Location: $location")
            return null
        }
        // A target that does not start with http ends the chain.
        if (!next.startsWith("http")) return null
        // A loop, or too many hops, ends the chain.
        if (okUrl.redirectRecordList.contains(next) || okUrl.redirectRecordList.size > MAX_REDIRECTS) {
            RR.e("重定向循环: $next")
            return null
        }
        RR.i("重定向: ${okUrl.url} -> $next")
        return next
    }

    companion object {
        const val MAX_REDIRECTS = 20
    }
}
