/*
 * Run states of a link, from waiting to ended.
 */
package com.torrovia.videolib.core.webview.hidewebview

enum class LinkStatus {
    WAIT, RUNNING, END
}
