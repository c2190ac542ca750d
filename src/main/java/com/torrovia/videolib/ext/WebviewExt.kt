/*
 * Mutes every video and audio element in the loaded page by running inline JavaScript through a
 * javascript: URL. It runs once, so only elements present at that moment are muted.
 */
package com.torrovia.videolib.ext

import android.webkit.WebView
import com.torrovia.videolib.RR

internal fun WebView.mutedIframe(){
    RR.i("静音页面内以及同源iframe的音视频")
    // Same-origin iframes are muted through contentDocument; cross-origin access throws, and the
    // script catches and logs that error so the loop continues.
    this.loadUrl(
        """
                javascript:(function() {
                    function muteMedia(doc) {
        var vids = doc.getElementsByTagName('video');
        for (var i = 0; i < vids.length; i++) {
            vids[i].muted = true;
            vids[i].volume = 0.0;
        }
        var auds = doc.getElementsByTagName('audio');
        for (var j = 0; j < auds.length; j++) {
            auds[j].muted = true;
            auds[j].volume = 0.0;
        }
    }
    muteMedia(document);
    
        var iframes = document.getElementsByTagName('iframe');
    for (var k = 0; k < iframes.length; k++) {
        try {
            if (iframes[k].contentDocument) {
                muteMedia(iframes[k].contentDocument);
            }
        } catch (e) {
            console.log("跨域 iframe 无法访问: " + e);
        }
    }
                })()
            """
    )
}
