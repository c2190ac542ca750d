/*
 * Wraps one private SharedPreferences file in typed get/set helpers for int, long, boolean and
 * string values. Every call looks the file up again through WallState.appContext, and the key
 * constants name the stored wall settings.
 */
package com.torrovia.wall.pref

import android.content.Context
import android.content.SharedPreferences
import com.torrovia.wall.WallState

object Pref {

    /**
     * All accessors read and write this single file, so each key constant below names one value
     * inside it.
     */
    private const val NAME = "pref_private_video_downloader"

    const val KEY_CURRENT_WALL_ID = "current_wall_id"

    const val KEY_TOOLBAR_OPACITY = "wall_toolbar_opacity"

    const val IS_DOWNLOAD_INIT_WALL = "is_download_init_wall"

    const val IS_DISABLE_WALL = "is_disable_wall"

    fun getInt(key: String, defVal: Int): Int {
        return getPref().getInt(key, defVal)
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a
     * following get sees the new value.
     */
    fun setInt(key: String, value: Int) {
        getPref().edit().putInt(key, value).apply()
    }

    fun getLong(key: String, defVal: Long): Long {
        return getPref().getLong(key, defVal)
    }

    fun setLong(key: String, value: Long) {
        getPref().edit().putLong(key, value).apply()
    }

    fun getBoolean(key: String, defVal: Boolean): Boolean {
        return getPref().getBoolean(key, defVal)
    }

    fun setBoolean(key: String, value: Boolean) {
        getPref().edit().putBoolean(key, value).apply()
    }

    /**
     * When the key is absent and no default is given, this returns null.
     */
    fun getString(key: String, defVal: String? = null): String? {
        return getPref().getString(key, defVal)
    }

    fun setString(key: String, value: String) {
        getPref().edit().putString(key, value).apply()
    }

    /**
     * Called by every accessor, so WallState.appContext must be usable before the first read or
     * write.
     */
    private fun getPref(): SharedPreferences {
        val appContext = WallState.appContext
        return appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }


}
