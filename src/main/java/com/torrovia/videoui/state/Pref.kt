package com.torrovia.videoui.state

import android.content.Context
import android.content.SharedPreferences
import com.torrovia.videoui.VideoUiInit

/**
 * The app's preferences file, read through VideoUiInit.appContext.
 */
object Pref {

    private const val NAME = "pref_private_video_downloader"

    fun getInt(key: String, defVal: Int): Int = getPref().getInt(key, defVal)

    fun setInt(key: String, value: Int) {
        getPref().edit().putInt(key, value).apply()
    }

    fun getLong(key: String, defVal: Long): Long = getPref().getLong(key, defVal)

    fun setLong(key: String, value: Long) {
        getPref().edit().putLong(key, value).apply()
    }

    fun getBoolean(key: String, defVal: Boolean): Boolean = getPref().getBoolean(key, defVal)

    fun setBoolean(key: String, value: Boolean) {
        getPref().edit().putBoolean(key, value).apply()
    }

    fun getString(key: String, defVal: String? = null): String? = getPref().getString(key, defVal)

    fun setString(key: String, value: String) {
        getPref().edit().putString(key, value).apply()
    }

    private fun getPref(): SharedPreferences =
        VideoUiInit.appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE)
}
