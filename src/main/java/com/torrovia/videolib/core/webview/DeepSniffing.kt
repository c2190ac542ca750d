/*
 * Reads the page loaded in a WebView by running JavaScript that returns the document's outer HTML,
 * decodes that JSON-quoted result, and parses it with Jsoup to collect same-site links, find the
 * link around a given image, or detect video elements. Link gathering goes through getHtmlLinks,
 * which filters anchors with parseLinks and isOkLink2 and hands the result to a suspend callback
 * on an IO coroutine. getRelativeLinks and checkHasVideoTag turn these callbacks into suspend
 * calls. getVideoItem queues m3u8 search tasks on TaskController and records them so onDestroy can
 * remove them.
 */
package com.torrovia.videolib.core.webview

import android.net.Uri
import android.webkit.WebView

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.hidewebview.HideWebViewState
import com.torrovia.videolib.core.webview.hidewebview.HideWebViewTask
import com.torrovia.videolib.core.webview.hidewebview.Link
import com.torrovia.videolib.core.webview.hidewebview.TaskController
import com.torrovia.videolib.core.webview.hidewebview.TaskStatus
import com.torrovia.videolib.core.webview.hidewebview.TaskType
import com.torrovia.videolib.core.webview.hidewebview.LinkState
import com.torrovia.videolib.core.webview.hidewebview.UrlSimilarKit
import com.torrovia.videolib.ext.removeUrlFragment
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain

import java.net.URL

import kotlinx.coroutines.suspendCancellableCoroutine

import org.json.JSONTokener
import org.jsoup.Jsoup

class DeepSniffing(private val webView: WebView) {
    /**
     * Written only by getLinks; holds the list last delivered by getHtmlLinks.
     */
    private var links: List<Link> = listOf()
    /**
     * Set by getLinks and never reset here, so every later getLinks call returns at once.
     */
    var isStarted = false
    var foundVideoItemList: SnapshotStateList<VideoItem> = mutableStateListOf<VideoItem>()
    private var isStartGetLinkVideoItem = false
    /**
     * Tasks queued by getVideoItem, kept so onDestroy can remove them from TaskController.
     */
    private var taskList = mutableListOf<HideWebViewTask>()
    fun getVideoItem(
        link: String,
        activityInject: HideWebViewState.WebViewInject,
        onFoundVideo: suspend (VideoItem) -> Unit
    ): HideWebViewTask {
        // onSuccess checks the task's status before reporting, so a task whose status is CANCELED
        // never reaches onFoundVideo.
        val task = HideWebViewTask(activity = activityInject,
            videoItem = null,
            url = link,
            taskType = TaskType.FIND_NEW,
            videoType = VideoType.M3u8,
            onEnd = {},
            onFoundLinks = null,
            onSuccess = { task, it ->
                if (task.taskStatus.value != TaskStatus.CANCELED)
                    onFoundVideo(it)
            })
        TaskController.addTask(task, true)
        taskList.add(task)
        return task
    }

    /**
     * links is assigned before then runs, so then can read it.
     */
    fun getLinks(url: String, then: suspend () -> Unit) {
        if (isStarted)
            return
        isStarted = true
        getHtmlLinks(webView) {
            links = it
            then()
        }
    }


    fun getLinksForResult(callback: suspend (List<Link>) -> Unit) {
        getHtmlLinks(webView) {
            callback(it)
        }
    }

    /**
     * Each anchor's img src is resolved against webUrl and compared exactly with src; only the
     * first match's absolute href is reported, and nothing is reported when none match or parsing
     * throws.
     */
    fun findImageLinkBySrc(src: String, webUrl: String, onFound: suspend (String) -> Unit) {
        getHtml(webView) { html ->
            ioLaunch {
                try {
                    val doc = Jsoup.parse(html)
                    doc.setBaseUri(webUrl)
                    val as1 = doc.select("a:has(img)")
                    for (a in as1) {
                        val imgSrc = a.selectFirst("img")?.absUrl("src")
                        val urlHttp = a.absUrl("href")
                        if (imgSrc == src) {
                            onFound(urlHttp)
                            break
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * If the page URL does not start with http, getHtmlLinks never calls back, so this stays
     * suspended until cancelled.
     */
    suspend fun getRelativeLinks() = suspendCancellableCoroutine<List<Link>> {
        getHtmlLinks(webView) { links1 ->
            it.resume(links1) { t, v, c -> }
        }
    }


    suspend fun scrollToBottom() {
        withMain {
            webView.evaluateJavascript("window.scrollTo(0, document.body.scrollHeight);", null)
        }
    }


    /**
     * Resumes with true only when the HTML holds at least one video element; empty HTML or a parse
     * error gives false.
     */
    suspend fun checkHasVideoTag() = suspendCancellableCoroutine<Boolean> { coroutine ->
        checkVideoTag(webView) { b1 ->
            coroutine.resume(b1) { t, v, c -> }
        }
    }

    /**
     * Removes only tasks queued by getVideoItem; taskList itself is not cleared.
     */
    fun onDestroy() {
        taskList.forEach {
            TaskController.removeTask(it)
        }
    }

    private fun getHtmlLinks(webView: WebView?, callBack: suspend (List<Link>) -> Unit) {
        webView?.evaluateJavascript("(function() { return document.documentElement.outerHTML; })();") { html ->
            val html1 = try {
                // evaluateJavascript returns the result as a JSON value, so the HTML arrives
                // quoted and escaped; JSONTokener unquotes it, and any failure leaves an empty
                // string.
                JSONTokener(html).nextValue() as String
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
            // Dropping the fragment lets a page URL such as x.html#top compare equal to the same
            // link without it in isOkLink2.
            val urlStr = webView.url?.removeUrlFragment()
            if (urlStr?.startsWith("http") == true) {
                ioLaunch {
                    try {
                        val url = Uri.parse(urlStr)
                        val links = parseLinks(html1, urlStr) {
                            isOkLink2(URL(it), url)
                        }
                        // Prefer only links with images when there are enough of them
                        val linksWithImages = links.filter { it.imgUrl != null }
                        // Example: 5 links of which 4 have images gives just those 4; with only 3
                        // image links all 5 are returned, image links first, each group in page
                        // order.
                        if (linksWithImages.size > 3)
                            callBack(linksWithImages)
                        else
                            callBack(links.sortedByDescending { if (it.imgUrl == null) 0 else 1 })
                    } catch (e: Exception) {
                        // A parse failure still delivers an empty list, so suspended callers
                        // resume.
                        callBack(emptyList())
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun getHtml(webView: WebView, callback: (String) -> Unit) {
        webView.evaluateJavascript("(function() { return document.documentElement.outerHTML; })();") { value ->
            val maxLen = 5 * 1048576
            val html = if (value.length > maxLen)
                value.substring(0, maxLen)
            else
                value
            val html1 = try {
                JSONTokener(html).nextValue() as String
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
            callback(html1)
        }

    }

    private fun checkVideoTag(webView: WebView, callBack: suspend (Boolean) -> Unit) {
        getHtml(webView) { html ->
            ioLaunch {
                // Empty means either no HTML or a failed decode in getHtml.
                if (html.isEmpty()) {
                    callBack(false)
                } else {
                    try {
                        val doc = Jsoup.parse(html)
                        callBack(doc.select("video").isNotEmpty())
                    } catch (thr: Exception) {
                        callBack(false)
                    }
                }
            }
        }
    }

}

/** The page's links that `accept` keeps, once each, with the picture inside the link and the link's text. */
private fun parseLinks(html: String, baseUrl: String, accept: (String) -> Boolean): List<Link> {
    // Passing baseUrl lets absUrl resolve relative hrefs; hrefs it cannot resolve come back empty
    // and are skipped.
    val doc = Jsoup.parse(html, baseUrl)
    val h1 = doc.selectFirst("h1")?.text()
    val links = LinkedHashMap<String, Link>()
    for (a in doc.select("a[href]")) {
        // Fragments are dropped, so x.html#a and x.html#b become one entry.
        val href = a.absUrl("href").substringBefore('#')
        if (href.isEmpty()) continue
        // accept builds a java.net.URL, which throws for schemes it does not know, so any
        // exception counts as a rejection.
        val ok = try {
            accept(href)
        } catch (e: Exception) {
            false
        }
        if (!ok) continue
        // data-src is tried before src; an empty result becomes null, meaning the link has no
        // image.
        val img = a.selectFirst("img")?.let { it.absUrl("data-src").ifEmpty { it.absUrl("src") } }?.ifEmpty { null }
        // Repeated hrefs reuse the first Link, so its image comes from the first matching anchor;
        // every Link stores the page's first h1 text.
        val link = links[href] ?: Link(href, img).also { it.h1 = h1; links[href] = it }
        val text = a.text().trim()
        // Gathers each distinct non-blank anchor text for the same href.
        if (text.isNotEmpty() && text !in link.aHrefList) link.aHrefList.add(text)
    }
    return links.values.toList()
}

/** A link of the page's site, other than the page, of the page's own pattern or of a pattern that held videos before. */
private fun isOkLink2(candidate: URL, page: Uri): Boolean {
    if (candidate.protocol != "http" && candidate.protocol != "https") return false
    // Hosts must match exactly, so a subdomain of the page's host is rejected.
    if (candidate.host != page.host) return false
    val url = candidate.toString()
    if (url == page.toString()) return false
    // Kept when UrlSimilarKit scores the URL above zero against the page, or when LinkState
    // accepts it.
    return UrlSimilarKit.compareUrlSimilarity(url, page.toString()) > 0 || LinkState.isSimilarityOkLink(candidate)
}
