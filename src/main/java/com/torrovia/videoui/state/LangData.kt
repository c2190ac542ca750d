package com.torrovia.videoui.state

/**
 * A language the app offers: resource qualifier code ("es-rES") and its own name.
 */
data class LangData(val code: String, val name: String)
