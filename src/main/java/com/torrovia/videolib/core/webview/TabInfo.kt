package com.torrovia.videolib.core.webview

/** One browser tab: the fragment's tag, its last URL and whether it is incognito. */
data class TabInfo(val tagId: String, var url: String, val incognitoMode: Boolean)
