/*
 * Decides whether clipboard text should raise the auto-parse prompt. It remembers the last text
 * seen, so the same URL prompts only once in a row. onCopyFromApp records copies made inside the
 * app, so pasting them later does not prompt.
 */
package com.torrovia.videolib.core.auto_pick

import android.net.Uri
import com.torrovia.videolib.RR
import com.torrovia.videolib.kit.UrlKit
import com.torrovia.videolib.player.PlayerState

object AutoPickState {
    private var lastPickUrl = ""//上次自动解析的url

    /** 用于main app的app内单独复制url时 */
    fun onCopyFromApp(text: String) {
        lastPickUrl = text
    }

    fun isShowAutoPick(clipText: String): Boolean {
        //上一次复制的链接跟这次复制的链接不同,才能弹窗
        var r = UrlKit.isValidUrl(clipText) && lastPickUrl != clipText
        // Saved before the host and player checks, so a refused URL still counts as already seen.
        lastPickUrl = clipText
        if (r) {
            try {
                val u = Uri.parse(clipText)
                // Hosts containing youtube.com or youtu.be are refused; if parsing throws, the
                // earlier result stands.
                r = when {
                    u.host?.contains("youtube.com") == true -> {
                        RR.d("youtube网站不显示")
                        false
                    }
                    u.host?.contains("youtu.be") == true -> {
                        RR.d("youtube网站不显示")
                        false
                    }
                    else -> r
                }
            } catch (_: Exception) {

            }
        }
        //正在播放, 不弹出解析
        if (r && PlayerState.isOpenPlayer()) {
            RR.d("正在播放中,不显示剪切板内容")
            r = false
        }
        return r
    }
}
