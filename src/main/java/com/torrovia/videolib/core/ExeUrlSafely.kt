/*
 * Runs exeUrl, printing and swallowing any Exception instead of letting it propagate.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.httpkit.OkUrl

suspend fun UrlParser.exeUrlSafely(url: OkUrl) {
    try {
        exeUrl(url)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
