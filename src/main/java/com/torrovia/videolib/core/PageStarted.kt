/*
 * When a page starts loading, reports any video the special URL check finds.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.special.SpecialUrlFounder

suspend fun pageStarted(parser: UrlParser,url: String) {
    SpecialUrlFounder.tryFound(url,parser.onFoundNewUrl)?.let {
        parser.onFoundVideo(it)
    }
}
