/*
 * Decides whether a request URL should be skipped instead of parsed as an m3u8 playlist. The
 * checks run in order: exact host, host suffix, file extension or marker in the last path segment,
 * then the Accept header. The first check that matches returns true, and a URL that passes them
 * all returns false.
 */
package com.torrovia.videolib.core.m3u8

import android.net.Uri
import com.torrovia.videolib.httpkit.OkUrl

object M3u8UrlChecker {
    private val hostNotParse = setOf(
        "www.google-analytics.com", // GA 数据上报
        "analytics.google.com", // GA 数据上报
        "clarity.ms", // Clarity 跟踪
        "adobeanalytics.com", // Adobe Analytics
        "adservice.google.com", // 广告跟踪
        "challenges.cloudflare.com", // Cloudflare
        "localhost", // 本地环境
        "www.googletagmanager.com", // Google Tag Manager
        "s.orbsrv.com",
        "etahub.com",
        "www.google.com",
        "www.google.com.hk",
        "www.youtube.com"
    )
    /**
     * Matched with plain endsWith, so maps.googleapis.com matches googleapis.com.
     */
    private val suffixHostNotParse = setOf(
        "googleapis.com",
        "gstatic.com",
        "google.com",
        "doubleclick.net",
    )

    /**
     * Each extension is checked with a leading dot, so a last segment of "video.ts" matches but a
     * segment named just "ts" does not.
     */
    private var suffixNotParse = setOf(
        "js",
        "jpg",
        "png",
        "css",
        "mjs",
        "ts",
        "jpeg",
        "gif",
        "webp",
        "svg",
        "ico",
        "avif",
        "json",
        "xml",
        "csv",
        "woff", "woff2", "ttf", "otf", "eot",
        "zip", "mp4", "mp3"
    )

    private val lastPathSegmentContainsNotParse = setOf(
        "ads",
    )

    // True when the URL clearly isn't worth parsing as an m3u8 playlist
    fun isNotParse(okUrl: OkUrl): Boolean {
        val uri = Uri.parse(okUrl.url)
        val lastPathSegment = uri.lastPathSegment
        val host = uri.host
        // A URI without a host, such as a relative path, skips both host checks.
        if (host != null) {
            for (item in hostNotParse) {
                if (item == host) {
                    return true
                }
            }

            for (item in suffixHostNotParse) {
                if (host.endsWith(item)) {
                    return true
                }
            }
        }

        if (lastPathSegment != null) {
            for (item in suffixNotParse) {
                if (lastPathSegment.endsWith(".$item")) {
                    return true
                }
            }
            if (lastPathSegment.contains(".js@")) {
                return true
            }
            for (item in lastPathSegmentContainsNotParse) {
                // Any last segment containing "ads", such as "loads.m3u8", returns true.
                if (lastPathSegment.contains("ads")) {
                    return true
                }
            }
        }

        okUrl.headers?.let { headers ->
            val accept = headers["Accept"]
            if (accept != null) {
                when {
                    accept.startsWith("image/") -> return true
                    accept.startsWith("video/") -> return true
                    accept.startsWith("multipart/") -> return true
                    accept.startsWith("font/") -> return true
                    accept.startsWith("audio/") -> return true
                }
            }
        }

        return false
    }
}
