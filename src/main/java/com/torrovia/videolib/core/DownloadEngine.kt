package com.torrovia.videolib.core

import android.content.Context

/**
 * The library's global context. MyApp sets [appContext] first thing in onCreate.
 */
object DownloadEngine {
    lateinit var appContext: Context
}
