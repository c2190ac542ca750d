/*
 * Logcat wrapper under the tag RR. Info and debug output depend on a debug flag that can be
 * switched at runtime, while warnings and errors are always written. It also exposes one private
 * preferences file.
 */
package com.torrovia.videolib.kit

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.torrovia.video.MyApp

/**
 * The library's logger (RR) and its global preferences.
 */
class ChenLog(private var debug: Boolean) {
    private val tag = "RR"

    fun setDebugMode(debugMode: Boolean) {
        debug = debugMode
    }

    fun i(msg: Any?) {
        if (debug) Log.i(tag, msg.toString())
    }

    fun d(msg: String) {
        if (debug) Log.d(tag, msg)
    }

    /**
     * Uses the given tag instead of RR.
     */
    fun d(tag: String, msg: String) {
        if (debug) Log.d(tag, msg)
    }

    fun w(msg: String) {
        Log.w(tag, msg)
    }

    fun e(msg: String) {
        Log.e(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun globalSP(): SharedPreferences =
        MyApp.applicationContext().getSharedPreferences("chen_log_global", Context.MODE_PRIVATE)

    fun setBoolean(key: String, value: Boolean) {
        // apply writes to disk asynchronously and reports no failure.
        globalSP().edit().putBoolean(key, value).apply()
    }
}
