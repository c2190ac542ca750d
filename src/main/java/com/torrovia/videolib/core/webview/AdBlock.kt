/*
 * Rules load lazily on the first check made with the option on, once per process. shouldBlockUrl
 * matches the request host and its parent domains against the host set, and getInjectableJs turns
 * the selectors into one hiding style sheet.
 */
package com.torrovia.videolib.core.webview

import android.net.Uri
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.pref.OptionsGet
import org.json.JSONObject

/**
 * Ad blocking from the list that ships in assets/adblock.txt: a line is an ad host (its sub-domains
 * are blocked too) or `##selector` for page elements to hide. Nothing is blocked or injected while
 * the ad-block option is off.
 */
object AdBlock {
    private val hosts = HashSet<String>()
    private val selectors = mutableListOf<String>()
    @Volatile
    private var loaded = false

    private fun load() {
        if (loaded) return
        synchronized(this) {
            // Checked again inside the lock so that concurrent first calls read the file only
            // once.
            if (loaded) return
            try {
                DownloadEngine.appContext.assets.open("adblock.txt").bufferedReader().useLines { lines ->
                    lines.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("!") && !it.startsWith("#!") }
                        .forEach { line ->
                            if (line.startsWith("##")) selectors.add(line.substring(2))
                            else hosts.add(line.removePrefix("||").removeSuffix("^").lowercase())
                        }
                }
            } catch (e: Exception) {
                RR.e("读取广告规则失败:$e")
            }
            RR.i("广告规则:${hosts.size} 个域名, ${selectors.size} 个元素")
            // Set even when reading failed, so a broken asset is not retried and the rules stay
            // empty.
            loaded = true
        }
    }

    fun shouldBlockUrl(url: String): Boolean {
        if (!OptionsGet.openAdBlock) return false
        load()
        var host = Uri.parse(url).host?.lowercase() ?: return false
        // Walks up the domain: a.ads.example.com tries itself, then ads.example.com, example.com
        // and com, blocking on the first listed one.
        while (true) {
            if (host in hosts) return true
            val dot = host.indexOf('.')
            if (dot < 0) return false
            host = host.substring(dot + 1)
        }
    }

    /** A script that hides the listed elements, or null when there is nothing to hide. */
    fun getInjectableJs(url: String): String? {
        if (!OptionsGet.openAdBlock) return null
        load()
        if (selectors.isEmpty() || !url.startsWith("http")) return null
        val css = selectors.joinToString(",") + "{display:none !important;}"
        // JSONObject.quote turns the CSS into a valid JavaScript string literal; the style goes
        // into head, or into the root element when there is no head yet.
        return "(function(){var s=document.createElement('style');s.textContent=" +
            JSONObject.quote(css) + ";(document.head||document.documentElement).appendChild(s);})();"
    }
}
