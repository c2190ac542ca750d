package com.torrovia.videolib.core.webview.entity

/** A search engine: `url` is its search URL, ending where the encoded keyword goes. */
data class SearchEngine(val name: String, val url: String, val homeUrl: String, val icon: Int)
