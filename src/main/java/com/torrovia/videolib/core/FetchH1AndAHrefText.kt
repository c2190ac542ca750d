/*
 * Pulls the page HTML from deepSniffing, parses it with Jsoup and records the first h1 text plus
 * the distinct link texts whose href points back to the current page. Results are stored in
 * UrlParser's h1Text and aHrefTextList, and are also copied onto every found video marked as the
 * main video.
 */
package com.torrovia.videolib.core

import android.webkit.WebView

import com.torrovia.videolib.ext.removeUrlFragment
import com.torrovia.videolib.kit.UrlKit
import com.torrovia.videolib.RR

import java.net.URL

import org.jsoup.Jsoup

internal fun UrlParser.fetchH1AndAHrefText(webView: WebView,url: String) {

    // Nothing happens when deepSniffing is null, and the rest of the work runs inside the getHtml
    // callback.
    deepSniffing?.getHtml(webView) html@{ html ->
        if(html.isBlank()) return@html
        val doc = Jsoup.parse(html).apply {
            setBaseUri(url)
        }
        val h1Element = doc.selectFirst("h1")
        val h1Text = h1Element?.text()
        val allAElements = doc.select("a")
        val url = currentUrl.removeUrlFragment()
        if(!url.startsWith("http")) return@html
        val aHrefAList = arrayListOf<String>()
        val baseUrl = URL(url)
        //只收集指向当前页面的链接文字
        for (aElement in allAElements){
            val aElementText = aElement.text()
            val href = aElement.attr("href").removeUrlFragment()
            if(href.isBlank()) continue
            val httpHref = UrlKit.relativeToHttp(href,baseUrl).toString()
            if(!httpHref.startsWith("http")) continue
            // Only links equal to the fragment-stripped current URL count, and repeated texts are
            // kept once.
            if(httpHref != url) continue
            if(aElementText.isBlank()) continue
            if(!aHrefAList.contains(aElementText)) aHrefAList.add(aElementText)
        }

        // Results are not written once the parser has been destroyed.
        if(isDestroy) return@html

        if(h1Text != null) this@fetchH1AndAHrefText.h1Text = h1Text
        this@fetchH1AndAHrefText.aHrefTextList = aHrefAList
        RR.d("h1Text:"+h1Text)
        RR.d("aHrefTextList:"+aHrefAList)
        for(videoItem in foundVideoList) videoItem.let{
            if(it.isMainVideo.value){
                it.htmlH1Text = h1Text ?: ""
                it.aHrefTextList.addAll(aHrefAList)
            }
        }
    }
}
