/*
 * Holds the application context for the module. Reading appContext before it is assigned throws
 * UninitializedPropertyAccessException.
 */
package com.torrovia.videoui

import android.content.Context

/**
 * Set by the application at start; the videoui module reads its context from here.
 */
object VideoUiInit {
    lateinit var appContext: Context
}
