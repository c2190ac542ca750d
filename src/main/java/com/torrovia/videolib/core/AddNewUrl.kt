/*
 * Public extension that passes a URL unchanged to the parser's addUrl.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.httpkit.OkUrl

suspend fun UrlParser.addNewUrl(url: OkUrl) {
    addUrl(url)
}
