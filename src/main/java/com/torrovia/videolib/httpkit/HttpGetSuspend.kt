/*
 * Performs HTTP GET requests over HttpURLConnection for a video page parser and downloader. It
 * fetches text and playlists, checks whether a URL serves an HLS or DASH manifest, downloads byte
 * ranges with resume, reads image dimensions and reads reply headers alone. Every request is built
 * by getHttpConnect, which merges the caller's headers with the shared userAgent, AcceptLanguage
 * and XRequestedWith fields and with the WebView's cookies, so initAcceptLanguage or
 * setAcceptLanguageFromHttp should run before those values can take effect. Text bodies are
 * decompressed according to Content-Encoding, and Set-Cookie replies are written back to the
 * CookieManager so the WebView and later requests share a session. Results, status and reply
 * headers are written into the passed OkUrl, while redirects and retries recurse under the control
 * of that OkUrl's option object.
 */
package com.torrovia.videolib.httpkit

import android.graphics.BitmapFactory
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.github.luben.zstd.ZstdInputStream
import com.torrovia.video.ads.AdState
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.UrlParser
import com.torrovia.videolib.core.img.ImageCache
import com.torrovia.videolib.core.img.ImageItem
import com.torrovia.videolib.entity.StopFlag
import com.torrovia.videolib.ext.md5
import com.torrovia.videolib.ext.toFileSizeIntStr
import com.torrovia.videolib.kit.StrKit
import com.torrovia.videolib.kit.ensureScopeActive
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.pref.OptionsPref
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PushbackReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.GZIPInputStream
import java.util.zip.InflaterInputStream
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.brotli.dec.BrotliInputStream
import org.json.JSONObject

/**
 * Holds no per-request state; the three header fields and the Compose flag are shared by every
 * caller, so a change to them affects all later requests from any thread.
 */
object HttpGetSuspend {

    /**
     * Fallback User-Agent, applied by getHttpConnect only when the caller's headers carry no
     * User-Agent; when both are null this code sets no User-Agent header.
     */
    var userAgent: String? = null
    /**
     * Sent as Accept-Language with every request. It is set from saved options or from a server
     * reply, and it is written after the caller's headers, so it replaces any Accept-Language they
     * carry.
     */
    var AcceptLanguage: String? = null
    /**
     * Sent as X-Requested-With only when non-empty. Because the caller's headers are applied
     * afterwards, a caller-supplied value takes precedence over this one.
     */
    var XRequestedWith: String? = null

    const val DESKTOP_USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36" //桌面 UA

    /**
     * Compose state set to true when the saved options are missing, unreadable, saved for another
     * language or older than 24 hours, so observers know to fetch them again; nothing in this
     * object sets it back to false.
     */
    var isReGetAcceptLanguage by mutableStateOf(false)

    /**
     * Called from WebView request interception: returning null lets the WebView load the resource
     * itself, while a non-null response replaces it. URLs ending in .m3u8 are fetched here
     * synchronously with the page's own request headers, and URLs in onSaveKeySet are answered
     * from key files already saved on disk.
     */
    fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?, urlParser: UrlParser?): WebResourceResponse? {
        request ?: return null
        val url = request.url
        // Only the last path segment is tested, so a query string after .m3u8 still matches, but a
        // playlist served under any other extension is not intercepted.
        if (url.lastPathSegment.orEmpty().endsWith(".m3u8")) {
            val urlStr = url.toString()
            val headers = request.requestHeaders
            val okUrl = OkUrl(urlStr, headers)
            // Blocking fetch on the calling thread. getTextNoSuspend also fills respContentType
            // and responseHeaders, which the WebResourceResponse built below reuses.
            val okUrl1 = getTextNoSuspend(okUrl)
            if (okUrl1 != null) {
                val respText = okUrl1.respText
                // The #EXTM3U check keeps error pages and empty replies from being handed to the
                // page as playlists; in that case the method falls through to null and the WebView
                // loads the URL itself.
                if (respText != null && respText.contains("#EXTM3U")) {
                    RR.i("获取到了M3u8文本")
                    if (urlParser != null) {
                        // Parsing moves to the parser task's scope on the IO dispatcher so the
                        // WebView thread returns at once; the already fetched OkUrl is passed on,
                        // so the playlist is not downloaded a second time.
                        urlParser.getHttpTask().scope.launch(Dispatchers.IO) {
                            UrlParser.interceptM3u8Task(okUrl1, urlParser)
                        }
                    }
                    // The body is re-encoded as UTF-8 to match the declared encoding, and the
                    // original reply headers are copied so the page sees the metadata the server
                    // sent.
                    return WebResourceResponse(okUrl1.respContentType, "UTF-8", respText.byteInputStream(Charsets.UTF_8)).apply {
                        responseHeaders = okUrl1.responseHeaders
                    }
                }
            }
        } else if (urlParser!=null && urlParser.onSaveKeySet.contains(url.toString())) {
            // Scans the saved key list for an exact URL string match; the key bytes are stored in
            // the start-up cache under the URL's md5 plus .key. If no file exists for a match, the
            // loop continues and the method ends with null.
            urlParser.savedKeyList.forEach {
                if (it.url == url.toString()) {
                    val keyFile = DownloadEngine.cacheDelOnStart.resolve("${it.url.md5()}.key")
                    if (keyFile.exists()) {
                        return WebResourceResponse(it.respContentType, "UTF-8",
                            keyFile.readBytes().inputStream()).apply {
                            responseHeaders = it.responseHeaders
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * 从 Preferences 读取并解析已保存的 AcceptLanguage 配置
     */
    fun initAcceptLanguage() {
        // The stored value is the whole JSON object persisted by setAcceptLanguageFromHttp under
        // the same key name.
        val optionsJsonStr = OptionsPref.getString("accept_language")
        if (optionsJsonStr != null) {
            RR.i("AcceptLanguage已保存的json:$optionsJsonStr")
            try {
                val optionsJson = JSONObject(optionsJsonStr)
                // Without an accept_language entry nothing is applied and the refetch flag is left
                // as it was.
                if (optionsJson.has("accept_language")) {
                    AcceptLanguage = optionsJson.optString("accept_language")
                    XRequestedWith = optionsJson.optString("x_requested_with")

                    // Each ad switch defaults to true when absent, so a saved object without these
                    // entries enables all three ad types.
                    val showInterstitialAd = optionsJson.optBoolean("show_interstitial_ad", true)
                    val showNativeAd = optionsJson.optBoolean("show_native_ad", true)
                    val showBannerAd = optionsJson.optBoolean("show_banner_ad", true)
                    AdState.showInterstitialAd = showInterstitialAd
                    AdState.showNativeAd = showNativeAd
                    AdState.showBannerAd = showBannerAd

                    if (optionsJson.has("lang")) {
                        val lang = optionsJson.optString("lang")
                        RR.i("LangState.getLangStr():${LangState.langStr},AcceptLanguage已设置lang:$lang")
                        // A language change since the options were saved invalidates them
                        // regardless of their age.
                        if (lang != LangState.langStr) {
                            isReGetAcceptLanguage = true
                        } else {
                            //24小时过期
                            val cacheTime = optionsJson.optLong("time")
                            // 24L*60*60*1000 is 86,400,000 ms. A missing time reads as 0, so the
                            // difference always exceeds the limit and a refetch is flagged.
                            if (System.currentTimeMillis() - cacheTime > 24L*60*60*1000) {
                                isReGetAcceptLanguage = true
                            }
                        }
                    } else {
                        isReGetAcceptLanguage = true
                    }
                }
            } catch (e: Exception) {
                // Malformed JSON is treated the same as having no saved options.
                e.printStackTrace()
                isReGetAcceptLanguage = true
            }
        } else {
            RR.i("AcceptLanguage未保存的json")
            isReGetAcceptLanguage = true
        }
    }

    /**
     * 设置AcceptLanguage且从HTTP请求获取
     */
    fun setAcceptLanguageFromHttp(json: JSONObject) {
        try {
            val acceptLanguage = json.optString("accept_language")
            val xRequestedWith = json.optString("x_requested_with")
            // An empty accept_language, which is also what optString returns for a missing key,
            // leaves every field and the saved value unchanged.
            if (acceptLanguage.isNotEmpty()) {
                AcceptLanguage = acceptLanguage
                XRequestedWith = xRequestedWith

                val showInterstitialAd = json.optBoolean("show_interstitial_ad", true)
                val showNativeAd = json.optBoolean("show_native_ad", true)
                val showBannerAd = json.optBoolean("show_banner_ad", true)
                AdState.showInterstitialAd = showInterstitialAd
                AdState.showNativeAd = showNativeAd
                AdState.showBannerAd = showBannerAd

                // The whole server object is persisted, so its lang and time entries are what
                // initAcceptLanguage later compares; if they are absent, the next start flags a
                // refetch.
                val optionsJsonStr = json.toString()
                OptionsPref.setString("accept_language", optionsJsonStr)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取一个 HttpURLConnection，根据是否是下载请求设置相应的头部
     */
    private fun getHttpConnect(urlString: String, headers: Map<String, String>?, isDownload: Boolean): HttpURLConnection? {
        try {
            // openConnection does not contact the server yet. Any failure while building the
            // request, such as a malformed URL, is caught below and reported as null.
            val connection = URL(urlString).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"

            // Defaults are set first and the caller's headers are copied over them afterwards, so
            // for Accept, User-Agent, Accept-Encoding and X-Requested-With the caller's value
            // wins.
            val accept = headers?.get("Accept") ?: "*/*"
            connection.setRequestProperty("Accept", accept)
            headers?.get("Accept-Encoding")?.let { connection.setRequestProperty("Accept-Encoding", it) }

            // The local name shadows the field; the right side of the elvis still reads the
            // object's userAgent as the fallback.
            val userAgent = headers?.get("User-Agent") ?: userAgent
            userAgent?.let { connection.setRequestProperty("User-Agent", it) }

            if (!XRequestedWith.isNullOrEmpty()) {
                connection.setRequestProperty("X-Requested-With", XRequestedWith)
            }

            // setRequestProperty replaces any earlier value for the same key, which is also why
            // the Cookie and Accept-Language set further down override caller-supplied ones.
            headers?.forEach { (key, value) ->
                connection.setRequestProperty(key, value)
            }

            // Cookies come from the WebView's CookieManager, so these requests share the browser
            // session, including cookies stored by setCookieToCookieManager.
            val cookie = CookieManager.getInstance().getCookie(urlString)
            cookie?.let { connection.setRequestProperty("Cookie", it) }

            // For text requests the four compressed encodings are advertised only when a headers
            // map is given and lacks Accept-Encoding; with a null map this method sets no
            // Accept-Encoding. The text readers in this object decode exactly these four
            // encodings.
            if (!isDownload) {
                headers?.takeIf { !it.containsKey("Accept-Encoding") }
                    ?.let {
                        connection.setRequestProperty("Accept-Encoding", "gzip, deflate, br, zstd")
                    }
            } else {
                // For download requests, under the same condition, an open-ended range from byte 0
                // is requested instead; downloadAll then replaces it with its own Range value.
                headers?.takeIf { !it.containsKey("Accept-Encoding") }
                    ?.let {
                        connection.setRequestProperty("Range", "bytes=0-")
                    }
            }

            AcceptLanguage?.let { connection.setRequestProperty("Accept-Language", it) }
            connection.setRequestProperty("Upgrade-Insecure-Requests", "1")

            return connection
        } catch (e: Exception) {
            e.printStackTrace()
            RR.e("网址异常:$urlString")
            return null
        }
    }

    /**
     * 判断给定 URL 是否为 M3U8 文件
     */
    fun checkIsM3u8(urlString: String, headers: Map<String, String>?): OkUrl? {
        // Returns an OkUrl holding the full body only for a 200 reply whose type is text or
        // mentions mpegurl and whose first 20 characters contain #EXTM3U. Every other outcome,
        // including any exception, gives null, and the connection is always disconnected.
        val connection = getHttpConnect(urlString, headers, false) ?: return null

        try {
            connection.connect()
            val responseCode = connection.responseCode
            if (responseCode == 200) {
                val contentType = connection.contentType
                // A type starting with application/ passes only if it contains mpegurl, such as
                // application/x-mpegurl; text/plain passes both checks, while
                // application/octet-stream does not.
                if (!contentType.startsWith("application/") || contentType.contains("mpegurl", true)) {
                    if (contentType.startsWith("text") || contentType.contains("mpegurl", true)) {
                        // Decompression follows the server's Content-Encoding, matching the
                        // encodings getHttpConnect advertised.
                        val stream = when (connection.contentEncoding) {
                            "zstd" -> ZstdInputStream(connection.inputStream)
                            "br" -> BrotliInputStream(connection.inputStream)
                            "gzip" -> GZIPInputStream(connection.inputStream)
                            "deflate" -> InflaterInputStream(connection.inputStream)
                            else -> connection.inputStream
                        }

                        // The pushback capacity of 20 equals the peek size, so all peeked
                        // characters can be pushed back and readText then returns the body from
                        // its first character.
                        val pushbackReader = PushbackReader(InputStreamReader(stream), 20)
                        val cBuf = CharArray(20)
                        val readCount = pushbackReader.read(cBuf, 0, 20)
                        // A read result of -1 means the body is empty.
                        if (readCount == -1) {
                            pushbackReader.close()
                            return null
                        } else {
                            // Trimming tolerates leading whitespace, but the tag must still fall
                            // within the first 20 characters read.
                            val preStr = String(cBuf, 0, readCount).trim()
                            val isM3u8 = preStr.contains("#EXTM3U")
                            if (!isM3u8) {
                                pushbackReader.close()
                                return null
                            }
                        }
                        pushbackReader.unread(cBuf, 0, readCount)
                        val text = pushbackReader.readText()
                        pushbackReader.close()

                        return OkUrl(urlString, headers, text)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // 释放资源
            connection.disconnect()
        }
        return null
    }

    /**
     * 判断给定 URL 是否为 M3U8 或 MPD 文件
     */
    fun checkIsM3u8OrMpd(urlString: String, headers: Map<String, String>?): OkUrl? {
        // True for one fixed URL only; it switches on extra diagnostics for that URL and does not
        // change the result.
        val isNeSe = urlString == "https://files.example/myfile/v0.txt"
        val connection = HttpGetSuspend.getHttpConnect(urlString, headers, false) ?: return null

        try {
            connection.connect()
            val responseCode = connection.responseCode
            if (responseCode == 200) {
                // A reply without Content-Type is rejected rather than judged from its body.
                val contentType = connection.contentType ?: return null
                // The type comes from Content-Type first: dash+xml gives Mpd and mpegurl gives
                // M3u8, with mpegurl winning if both appear. A text type, or an application/ type
                // without either marker, leaves it null to be decided from the body. Any other
                // type, such as video/mp4, returns null at once.
                var videoType: VideoType? = if (contentType.startsWith("application/")) {
                    //EXTM3U的类型值是application/x-mpegurl; charset=utf-8
                    //MPD的类型值是application/dash+xml; charset=UTF-8
                    var videoType1: VideoType? = null
                    if(contentType.contains("dash+xml", true)) {
                        videoType1 = VideoType.Mpd
                    }
                    if(contentType.contains("mpegurl", true)) {
                        videoType1 = VideoType.M3u8
                    }
                    if(videoType1==null && isNeSe) {
                        RR.e("checkIsM3u8OrMpd网址异常[$contentType][videoType==null]:$urlString")
                    }
                    videoType1
                } else if (contentType.startsWith("text")) {
                    null
                } else {
                    //application/octet-stream：通用的二进制流，无法确定具体文件格式
                    //application/download：直接要求下载的类型
                    if(isNeSe) {
                        RR.e("checkIsM3u8OrMpd网址异常[$contentType]:$urlString")
                    }
                    return null
                }

                // Decompression follows Content-Encoding, as in checkIsM3u8.
                val stream = when (connection.contentEncoding) {
                    "zstd" -> ZstdInputStream(connection.inputStream)
                    "br" -> BrotliInputStream(connection.inputStream)
                    "gzip" -> GZIPInputStream(connection.inputStream)
                    "deflate" -> InflaterInputStream(connection.inputStream)
                    else -> connection.inputStream
                }
                val pushbackReader = PushbackReader(InputStreamReader(stream), 20)
                val cBuf = CharArray(20)
                // Peeks at most 20 characters to identify the body before committing to reading
                // the whole thing.
                val readCount = pushbackReader.read(cBuf, 0, 20)
                if (readCount == -1) {
                    pushbackReader.close()
                    return null
                } else {
                    val preStr = String(cBuf, 0, readCount).trim()
                    RR.i("[${videoType?.toName()}]$urlString")
                    // With no type from the header, the body must contain one of two fixed markers
                    // within its first 20 characters to be accepted, and it is then labelled M3u8;
                    // Mpd is never inferred from the body.
                    if (videoType == null) {
                        val isM3u8 = preStr.contains("#EXTM3U") || preStr.contains("TSILDNE-X-TXE#")
                        if (!isM3u8) {
                            pushbackReader.close()
                            return null
                        } else {
                            RR.i("[M3u8]$urlString,是m3u8文件")
                        }
                        videoType = VideoType.M3u8
                    }
                }
                // The peeked characters are pushed back so the stored text is the complete body.
                pushbackReader.unread(cBuf, 0, readCount)
                val text = pushbackReader.readText()
                pushbackReader.close()

                // videoType is non-null here, coming either from the header or from the assignment
                // above.
                return OkUrl(urlString, headers, text).apply {
                    this.videoType = videoType
                }
            } else {
                if(isNeSe) {
                    RR.i("checkIsM3u8OrMpd[$urlString]$responseCode")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // 释放资源
            connection.disconnect()
        }

        return null
    }

    /**
     * Downloads into a new randomly named file in the start-up cache and renames it to savePath
     * only after downloadAll succeeds, so savePath never shows a partial file; a failed attempt's
     * temporary file is deleted. Since each call uses a fresh name, downloadAll's resume from an
     * existing file does not apply, and the range bounds are passed through unchanged.
     */
    suspend fun downloadAllUseTmp(
        okUrl: OkUrl, savePath: String, startRange: Long = 0, endRange: Long = -1,
        stopFlag: StopFlag? = null,
        downloadCallback: ((loadLength: Long)->Unit)? = null,
        downloadAtomicLong: AtomicLong? = null
    ): Boolean {
        val tmpDir = DownloadEngine.cacheDelOnStart
        val tmpFile = tmpDir.resolve("${StrKit.generateRandomString()}.tmp")
        val tmpFileSavePath = tmpFile.absolutePath
        val result = HttpGetSuspend.downloadAll(okUrl, tmpFileSavePath, startRange, endRange, stopFlag, downloadCallback, downloadAtomicLong)
        if(result) {
            if(tmpFile.exists()) {
                tmpFile.renameTo(File(savePath))
                return true
            }
        } else {
            if(tmpFile.exists()) tmpFile.delete()
        }
        return false
    }


    /**
     * 下载文件的函数（包括自动重试、重定向等处理）
     *
     * @param okUrl 要下载的 URL，包含所需的 headers
     * @param savePath 要保存文件的路径
     * @param startRangeIndex 指定文件下载的起始范围（默认为 0，即从文件开头开始）
     * @param endRangeIndex 指定文件下载的结束范围（默认为 -1，-1 代表下载到文件末尾）
     * @param stopFlag 停止下载的标志
     */
    suspend fun downloadAll(
        okUrl: OkUrl, savePath: String, startRangeIndex: Long = 0, endRangeIndex: Long = -1,
        stopFlag: StopFlag? = null,
        downloadCallback: ((loadLength: Long)->Unit)? = null,
        downloadAtomicLong: AtomicLong? = null
    ): Boolean {
        // respCode is cleared first. Afterwards 0 means no reply was read, -1 means cancellation
        // or exhausted retries, and any other value is the HTTP status of the last attempt.
        okUrl.respCode = 0
        var connection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var fileOutStream: FileOutputStream? = null

        // 已下载的部分从文件末尾续传
        var startRange = startRangeIndex
        val saveFile = File(savePath)
        // Resume: bytes already in savePath are skipped by moving the start forward. Example:
        // startRangeIndex 0, an existing length of 500 and endRangeIndex 399 give startRange 500 >
        // 399, so the range counts as complete and true returns without a request; with
        // endRangeIndex -1 the request becomes bytes=500-.
        if (saveFile.exists()) {
            if(saveFile.length()>0) {
                startRange += saveFile.length()
                if(startRange>endRangeIndex && endRangeIndex != -1L) {
                    return true
                }
            }
        }

        try {
            // Built with isDownload true, so no compressed encoding is advertised and the bytes
            // are written exactly as received.
            val connectObj = HttpGetSuspend.getHttpConnect(okUrl.url, okUrl.headers, true)
                ?: return false

            connection = connectObj

            // 设置连接超时和读取超时
            connectObj.connectTimeout = 5000
            // Connect and read timeouts are both 5 seconds; a stalled read throws and lands in the
            // retry branch below.
            connectObj.readTimeout = 5000
            connectObj.requestMethod = "GET"
            // For example startRange 500 and endRangeIndex 999 give bytes=500-999, while
            // endRangeIndex -1 gives bytes=500-. This replaces the Range set in getHttpConnect.
            val range = "bytes=${startRange}-${if(endRangeIndex==-1L) "" else endRangeIndex}"
            connectObj.setRequestProperty("Range", range)

            // With redirect recording on, the connection does not follow redirects itself, so
            // option.isRedirect can see the 3xx reply and return its target.
            if (okUrl.isRecordRedirect) {
                connectObj.instanceFollowRedirects = false
            }

            // Stops before the network call if the coroutine is cancelled; cancellation surfaces
            // as CancellationException and is handled below.
            ensureScopeActive()
            // connect blocks, so it runs on the IO dispatcher.
            val connectionSuccess = withContext(Dispatchers.IO) {
                connection?.connect()
                connection != null
            }
            if (!connectionSuccess) return false

            // A non-null result means the reply is a redirect the option wants followed; the
            // download then restarts on a copied OkUrl at the end of the try block.
            val redirectUrl = okUrl.option.isRedirect(connectObj, okUrl)
            if (redirectUrl == null) {
                // Content-Range is parsed before the body is read, so a short partial reply can be
                // detected after writing.
                val contentRangeTriple = getContentRange(connectObj)
                okUrl.respCode = connectObj.responseCode

                // A stop requested during connect ends the call before any file is opened.
                if(stopFlag!=null && stopFlag.isStop) {
                    return false
                }

                okUrl.respCode = connectObj.responseCode
                // Reply headers and content type are copied into okUrl for the caller.
                okUrl.writeHeaders(connectObj)
                okUrl.respContentType = connectObj.contentType

                val responseCode = connectObj.responseCode
                if (responseCode in 200..299) {
                    // The file is opened in append mode for a 206 reply so that resumed and
                    // follow-up ranges extend what is already on disk. A 200 reply carries the
                    // whole body, so the file is rewritten.
                    fileOutStream = withContext(Dispatchers.IO) {
                        FileOutputStream(saveFile, responseCode == 206)
                    }
                    inputStream = connectObj.inputStream
                    // Uses a 4 KiB buffer. Progress goes to downloadAtomicLong when it is given,
                    // as increments, so several downloads can share one counter; otherwise
                    // downloadCallback receives the running total for this call only, excluding
                    // bytes resumed from disk.
                    val buffer = ByteArray(1024 * 4)
                    var bytesRead = 0
                    var totalBytesRead: Long = 0

                    withContext(Dispatchers.IO) {
                        while (inputStream!!.read(buffer).also { bytesRead = it } != -1) {
                            fileOutStream?.write(buffer, 0, bytesRead)
                            totalBytesRead += bytesRead
                            if(downloadAtomicLong!=null) {
                                downloadAtomicLong.addAndGet(bytesRead.toLong())
                            } else {
                                downloadCallback?.invoke(totalBytesRead)
                            }
                            // The stop flag is polled after each buffer, so a stop takes effect
                            // within one read.
                            if (stopFlag?.isStop == true) break
                        }
                    }

                    // A stopped download returns false but keeps what was written, so a later call
                    // resumes from the file's length.
                    if (stopFlag != null && stopFlag.isStop) {
                        RR.i("收到停止下载指令..")
                        return false
                    }

                    // If the server sent less than was asked, the same range is requested again,
                    // and the resume step at the top starts after what is on disk. Example:
                    // endRangeIndex -1 and Content-Range bytes 0-999/5000 give an expected last
                    // byte of 4999; 999 < 4999, so the next call requests bytes=1000-. With a *
                    // total the expected end is -2 and no repeat happens.
                    if(contentRangeTriple!=null) {
                        val endRangeRealLong = if (endRangeIndex == -1L) (contentRangeTriple.third ?: -1L) -1L else endRangeIndex
                        if(contentRangeTriple.second < endRangeRealLong) {
                            RR.i("contentRangeTriple:$contentRangeTriple,endRange:$endRangeRealLong")
                            return downloadAll(okUrl, savePath, startRangeIndex, endRangeIndex, stopFlag, downloadCallback, downloadAtomicLong)
                        }
                    }
                    // A complete transfer reports true only if the file exists.
                    return saveFile.exists()
                } else {
                    // A non-2xx status sets the stop flag's LiveData on the main thread so
                    // observers end the task.
                    withMain {
                        stopFlag?.isStopLiveData?.value = true
                    }
                    RR.e("下载错误：$responseCode:${okUrl.url}")
                }
                return false
            }

            // The copy carries the redirect target; the range bounds and progress sinks are passed
            // on unchanged.
            val url = okUrl.copyOkUrl(redirectUrl)
            return downloadAll(url, savePath, startRangeIndex, endRangeIndex, stopFlag, downloadCallback, downloadAtomicLong)
        } catch (e: CancellationException) {
            okUrl.respCode = -1
            withMain {
                stopFlag?.isStopLiveData?.value = true
            }
        } catch (e: Exception) {
            RR.e("downloadAll():异常:${e.message}：${okUrl.url}")
            e.printStackTrace()
            // Whether to retry is decided by okUrl.option.reTry(). A retry re-enters with the
            // original bounds, so bytes already written are skipped by the resume step.
            if(okUrl.option.reTry()) {
                RR.w("downloadAll失败，准备重试：${okUrl.url}")
                return downloadAll(okUrl, savePath, startRangeIndex, endRangeIndex, stopFlag, downloadCallback, downloadAtomicLong)
            } else {
                okUrl.respCode = -1
                withMain {
                    stopFlag?.isStopLiveData?.value = true
                }
            }
        } finally {
            // Streams are closed on the IO dispatcher on every exit path, including early returns.
            // On a retry or redirect the recursive call runs before this block, so this attempt's
            // connection stays open until that call returns.
            withContext(Dispatchers.IO) {
                inputStream?.close()
                try { fileOutStream?.close() } catch (_: Exception) { }
            }
            connection?.disconnect()
        }

        return false
    }

    /**
     * 获取指定 URL 的文本内容，包括连接重置、重定向等处理
     */
    suspend fun getText(okUrl: OkUrl): OkUrl? {
        // Clears earlier response fields so a reused OkUrl does not report stale results.
        okUrl.resetResp()
        val connectObj = HttpGetSuspend.getHttpConnect(okUrl.url, okUrl.headers, false)
            ?: return null

        var inputStream: InputStream? = null
        var reader: BufferedReader? = null
        try {
            if (okUrl.isRecordRedirect) {
                connectObj.instanceFollowRedirects = false
            }

            // Redirects are never followed automatically here; 3xx replies are handled by the
            // branch below.
            connectObj.instanceFollowRedirects = false
            // Unlike downloadAll, there is no dispatcher switch, so the blocking I/O runs on the
            // caller's dispatcher.
            connectObj.connect()

            // Aborts before reading the status if the coroutine has been cancelled.
            ensureScopeActive()
            val responseCode = connectObj.responseCode

            okUrl.respCode = responseCode
            // A body announced as larger than 10*1024*1024 bytes (10,485,760) is not read: okUrl
            // comes back with status, type and length but a null respText, so callers must check
            // respText. An unknown length of -1 passes this check.
            if(connectObj.contentLength > 10*1024*1024) {
                okUrl.respCode = connectObj.responseCode
                okUrl.respContentType = connectObj.contentType
                okUrl.respContentLength = connectObj.contentLength.toLong()
                RR.e("文本地址太大:${connectObj.contentLengthLong.toFileSizeIntStr()}")
                return okUrl
            }
            // Only 200 and 206 bodies are read, decompressed according to Content-Encoding.
            if (responseCode == 200 || responseCode == 206) {
                inputStream = when (connectObj.contentEncoding) {
                    "zstd" -> ZstdInputStream(connectObj.inputStream)
                    "br" -> BrotliInputStream(connectObj.inputStream)
                    "gzip" -> GZIPInputStream(connectObj.inputStream)
                    "deflate" -> InflaterInputStream(connectObj.inputStream)
                    else -> connectObj.inputStream
                }
                reader = BufferedReader(InputStreamReader(inputStream))
                okUrl.respText = reader.use { it.readText() }
                // Stores any Set-Cookie replies in the WebView CookieManager, so the next request
                // built by getHttpConnect sends them.
                HttpGetSuspend.setCookieToCookieManager(connectObj, okUrl.url)
                return okUrl
            } else if (responseCode in 300..399) {
                // A 3xx is followed only when option.isRedirect returns a target; otherwise the
                // result is null.
                val redirectUrl = okUrl.option.isRedirect(connectObj, okUrl)

                return if (redirectUrl != null) {
                    getText(okUrl.copyOkUrl(redirectUrl, redirectUrl))
                } else {
                    null
                }
            } else {
                RR.e("获取文本失败[$responseCode]:${okUrl.url}")
                RR.e("失败headers:${okUrl.headers}")
                return null
            }
        } catch (e: Exception) {
            e.printStackTrace()

            // On a network or decoding error the whole request is repeated while option.reTry()
            // allows; after that respCode becomes -1 and null is returned.
            if(okUrl.option.reTry()) {
                return getText(okUrl)
            }

            okUrl.respCode = -1
        } finally {
            reader?.close()
            inputStream?.close()
            connectObj.disconnect()
        }

        return null
    }

    /**
     * 获取指定 URL 的文本内容，包括连接重置、重定向等处理
     */
    fun getTextNoSuspend(okUrl: OkUrl): OkUrl? {
        // Same flow as getText but without coroutine checks, for callers on plain threads such as
        // shouldInterceptRequest. Unlike getText, it records content type and length before the
        // size check and copies reply headers before the status check, so these are filled even
        // for error replies.
        okUrl.resetResp()
        val connectObj = getHttpConnect(okUrl.url, okUrl.headers, false)
            ?: return null

        if (okUrl.isRecordRedirect) {
            connectObj.instanceFollowRedirects = false
        }

        // Redirects are never followed automatically; 3xx replies are handled explicitly below.
        connectObj.instanceFollowRedirects = false

        var inputStream: InputStream? = null
        var reader: BufferedReader? = null

        try {
            connectObj.connect()

            val responseCode = connectObj.responseCode

            okUrl.respCode = responseCode
            okUrl.respContentType = connectObj.contentType
            okUrl.respContentLength = connectObj.contentLength.toLong()
            if(connectObj.contentLength > 10*1024*1024) {
                RR.e("文本地址太大:${connectObj.contentLengthLong.toFileSizeIntStr()}")
                return okUrl
            }
            okUrl.writeHeaders(connectObj)
            if (responseCode == 200 || responseCode == 206) {
                inputStream = when (connectObj.contentEncoding) {
                    "zstd" -> ZstdInputStream(connectObj.inputStream)
                    "br" -> BrotliInputStream(connectObj.inputStream)
                    "gzip" -> GZIPInputStream(connectObj.inputStream)
                    "deflate" -> InflaterInputStream(connectObj.inputStream)
                    else -> connectObj.inputStream
                }
                reader = BufferedReader(InputStreamReader(inputStream))
                okUrl.respText = reader.use { it.readText() }
                HttpGetSuspend.setCookieToCookieManager(connectObj, okUrl.url)
                return okUrl
            } else if (responseCode in 300..399) {
                val redirectUrl = okUrl.option.isRedirect(connectObj, okUrl)

                return if (redirectUrl != null) {
                    getTextNoSuspend(okUrl.copyOkUrl(redirectUrl, redirectUrl))
                } else {
                    null
                }
            } else {
                RR.e("获取文本失败[$responseCode]:${okUrl.url}")
                RR.e("失败headers:${okUrl.headers}")
                return null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Retries the whole request while option.reTry() allows, then marks respCode -1 and
            // returns null.
            if(okUrl.option.reTry()) {
                return getTextNoSuspend(okUrl)
            }

            okUrl.respCode = -1
        } finally {
            reader?.close()
            inputStream?.close()
            connectObj.disconnect()
        }

        return null
    }

    /**
     * Resolves a Location header against the request URL so relative targets become absolute; for
     * example, a location of /b against a base whose path is /a/c gives the same host with path
     * /b. Only results beginning with http are returned; a null location, another scheme or
     * malformed input gives null.
     */
    fun locationToUrl(baseUrl: String, location: String?): String? {
        if(location==null) return null
        return try {
            val resolvedUrl = URL(baseUrl).let { URL(it, location) }
            val urlStr = resolvedUrl.toString()
            if(urlStr.startsWith("http")) {
                urlStr
            } else {
                null
            }
        } catch (e: MalformedURLException) {
            // 处理无效的URL字符串
            println("不可用的Location: $location")
            e.printStackTrace()
            null
        }
    }

    /**
     * 获取指定 URL 指向的二进制文件的宽度和高度
     */
    suspend fun readImageInfo(imageItem: ImageItem) {
        // A size already cached locally avoids the network entirely.
        if(ImageCache.readImageInfoFromLocal(imageItem)) return

        var connection: HttpURLConnection? = null
        try {
            val okUrl = imageItem.okUrl

            // No explicit connect call is made; reading inputStream below sends the request.
            val connectObj =
                HttpGetSuspend.getHttpConnect(okUrl.url, okUrl.headers, false)
            if (connectObj==null) {
                withMain { imageItem.setIsLoading(false) }
                return
            }

            connection = connectObj

            // 获取输入流并使用 BufferedInputStream 包装以提高读取效率
            val inputStream = connectObj.inputStream.buffered(8 * 1024)

            // 读取最多 8KB 的数据，足以解析大多数图片的元数据
            val buffer = ByteArray(8 * 1024)
            // A single read returns whatever has arrived, up to 8 KiB and possibly fewer bytes;
            // the bounds decode then works only if the image header lies within those bytes.
            val bytesRead = inputStream.read(buffer)

            if (bytesRead > 0) {
                // 创建 BitmapFactory.Options，并设置 inJustDecodeBounds 为 true，仅解码图片信息
                val options = BitmapFactory.Options()
                // inJustDecodeBounds makes decodeByteArray fill only outWidth and outHeight
                // without allocating pixels.
                options.inJustDecodeBounds = true

                // 仅解码图片信息，获取宽度和高度信息
                BitmapFactory.decodeByteArray(buffer, 0, bytesRead, options)

                // The item's fields are written on the main thread, and the result is then saved
                // to the local image cache for the next call.
                withMain {
                    connection?.let {
                        imageItem.okUrl.respContentLength = it.contentLength.toLong()
                        imageItem.okUrl.respContentType = it.contentType
                    }
                    imageItem.imageWidth = options.outWidth
                    imageItem.imageHeight = options.outHeight
                    imageItem.setIsLoading(false)

                    ImageCache.saveImageInfo(imageItem)
                }
            }

            // 关闭输入流
            inputStream.close()
        } catch (e: Exception) {
            // On any error the item's loading state is cleared on the main thread.
            withMain { imageItem.setIsLoading(false) }
            e.printStackTrace()
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * 获取 HTTP 响应信息
     */
    suspend fun getHttpResponseInfo(okUrl: OkUrl, isDownload: Boolean): HttpResponseInfo? {
        // Reads the status and headers without reading the body, for example to learn size and
        // range support before a download.
        var connection: HttpURLConnection? = null
        try {
            val connectObj = HttpGetSuspend.getHttpConnect(okUrl.url, okUrl.headers, isDownload)
                ?: return null

            connection = connectObj

            if (okUrl.isRecordRedirect) {
                connectObj.instanceFollowRedirects = false
            }

            // Reading responseCode on the IO dispatcher sends the request there; the header reads
            // below use the response already received.
            withContext(Dispatchers.IO) { connection?.responseCode }

            ensureScopeActive()

            val responseCode = connectObj.responseCode
            // When option.isRedirect returns a target, the method recurses on a copy; a 3xx
            // without a target is reported as it stands, with its Location.
            if (responseCode in 300..399) {
                val redirectUrl = okUrl.option.isRedirect(connectObj, okUrl)
                if (redirectUrl != null) {
                    return getHttpResponseInfo(
                        okUrl.copyOkUrl(redirectUrl, redirectUrl),
                        isDownload
                    )
                }
            }

            val contentRange = connectObj.getHeaderField("Content-Range")
            // Parsed into first byte, last byte and total by parseContentRange; null when the
            // header is absent or has another shape.
            val contentRangeTriple = contentRange?.let { parseContentRange(it) }

            HttpGetSuspend.setCookieToCookieManager(connectObj, okUrl.url)

            return HttpResponseInfo(
                respCode = responseCode,
                respContentLength = connectObj.contentLength.toLong(),
                respRange = connectObj.getHeaderField("Range"),
                respContentRange = contentRange,
                respContentRangeTriple = contentRangeTriple,
                respContentType = connectObj.contentType,
                respLocation = connectObj.getHeaderField("Location"),
                respContentEncoding = connectObj.contentEncoding,
                respAcceptRanges = connectObj.getHeaderField("Accept-Ranges"),
            )
        } catch (e: CancellationException) {
            // Cancellation and OutOfMemoryError return null without a retry; other exceptions
            // retry while option.reTry() allows and then give null.
            return null
        } catch (e: Exception) {
            if(okUrl.option.reTry()) {
                return getHttpResponseInfo(okUrl, isDownload)
            }
        } catch (e: OutOfMemoryError) {
            return null
        } finally {
            connection?.disconnect()
        }

        return null
    }

    private fun getContentRange(connection: HttpURLConnection): Triple<Long, Long, Long?>? {
        // Returns null when the reply has no Content-Range header.
        val contentRange = connection.getHeaderField("content-range")
        if (contentRange != null) {
            return parseContentRange(contentRange)
        }
        return null
    }

    private fun parseContentRange(contentRange: String): Triple<Long, Long, Long?>? {
        val pattern = "(\\d+)-(\\d+)/(\\d+|\\*)"
        val r = Regex(pattern)
        val m = r.find(contentRange)

        if (m == null || m.groupValues.size != 4) return null

        val firstBytePos = m.groupValues[1].toLong()
        val lastBytePos = m.groupValues[2].toLong()
        var entityLength: Long? = null
        val entityLengthStr = m.groupValues[3]

        if (entityLengthStr != "*") {
            entityLength = entityLengthStr.toLong()
        }

        return Triple(firstBytePos, lastBytePos, entityLength)
    }

    /**
     * 设置 Cookie
     */
    private fun setCookieToCookieManager(connection: HttpURLConnection, urlString: String) {
        // 提取设置 Cookie 的头部信息
        val setCookieHeaders = connection.headerFields["Set-Cookie"]
        // Each Set-Cookie value is handed whole to the CookieManager under the request URL; only
        // the part before the first equals sign is logged.
        if (setCookieHeaders != null) {
            val cookieManager = CookieManager.getInstance()
            for (setCookieHeader in setCookieHeaders) {
                cookieManager.setCookie(urlString, setCookieHeader)
                // 只记录 Cookie 名称，不记录其值
                RR.i("设置COOKIE:${setCookieHeader.substringBefore("=")}")
            }
        }
    }

    /**
     * 从指定URL中读取内容，对每一行调用findFun函数进行匹配，直到findFun返回true，
     * 或者发生异常或响应码不为200。
     *
     * @param okUrl 请求的URL及请求头信息
     * @param findFun 对每一行进行匹配的函数，返回true时停止读取
     * @return 当findFun返回true时，返回匹配成功的那一行内容；当遇到异常、响应码非200，或直到流结束均未匹配时，返回null
     */
    fun findLineStrUntil(okUrl: OkUrl, findFun: (String) -> Boolean): String? {
        var connection: HttpURLConnection? = null
        try {
            val url = okUrl.url
            val headers = okUrl.headers
            // No explicit connect call is made; reading responseCode sends the request.
            connection = HttpGetSuspend.getHttpConnect(url, headers, false) ?: return null

            val responseCode = connection.responseCode
            if (responseCode == 200) {
                // 根据 Content-Encoding 解压
                val stream = when (connection.contentEncoding) {
                    "zstd" -> ZstdInputStream(connection.inputStream)
                    "br" -> BrotliInputStream(connection.inputStream)
                    "gzip" -> GZIPInputStream(connection.inputStream)
                    "deflate" -> InflaterInputStream(connection.inputStream)
                    else -> connection.inputStream
                }

                // Lines are read one at a time and reading stops at the first line findFun
                // accepts, so the rest of the body is not read before disconnect.
                val reader = BufferedReader(InputStreamReader(stream))
                // 逐行读取内容
                var line = reader.readLine()
                var result: String? = null
                while (line != null) {
                    if (findFun(line)) {
                        result = line
                        break
                    }
                    line = reader.readLine()
                }
                reader.close()
                return result
            } else {
                // Any status other than 200 returns null, as do exceptions.
                RR.e("Error: $responseCode")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            connection?.disconnect()
        }
        return null
    }
}
