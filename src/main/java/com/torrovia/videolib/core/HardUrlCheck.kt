/*
 * Uses network requests to decide whether a URL is playable media, and records the detected type
 * on the OkUrl. If the request carries a Range header, only the response's content type is probed.
 * Otherwise, any URL that M3u8UrlChecker does not exclude is fetched and tested as M3U8 or MPD.
 * Returns true only after setting videoType.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.RR
import com.torrovia.videolib.core.m3u8.M3u8UrlChecker
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.VideoType

object HardUrlCheck {


    suspend fun check(okUrl:OkUrl): Boolean {
        //判断header
        if (headerCheck(okUrl)){
            //有header头
            RR.i("HardUrlCheck1:"+okUrl.url)
            val httpResponseInfo = HttpGetSuspend.getHttpResponseInfo(okUrl, true)
            if (httpResponseInfo!=null){
                // Exact string match, so only a bare video/mp4 value marks the URL as Mp4.
                if (httpResponseInfo.contentType=="video/mp4") {
                    RR.i("后缀不是.mp4，但是contentType是mp4，" + httpResponseInfo.contentLength + "," + httpResponseInfo.code + "," + okUrl.realUrl)
                    okUrl.videoType = VideoType.Mp4
                    return true
                }
            }
            return false
        } else if (!M3u8UrlChecker.isNotParse(okUrl)){
            //无法根据url判断是否为m3u8，那么就需要再次判断
            RR.i("HardUrlCheck2:"+okUrl.url)
            val checkIsM3u8 = HttpGetSuspend.checkIsM3u8OrMpd(okUrl.url, okUrl.headers)
            // The detected type and the fetched body are both copied onto okUrl.
            checkIsM3u8?. let {
                okUrl.videoType = it.videoType
                okUrl.respText = it.respText
                return true
            }
            return false
        } else return false
    }

    private fun headerCheck(okUrl:OkUrl): Boolean {
        // A null headers map counts as no Range header.
        return okUrl.headers?.containsKey("Range") ?: false
    }
}
