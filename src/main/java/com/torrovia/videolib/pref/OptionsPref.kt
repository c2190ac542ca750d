/*
 * A thin wrapper over one private SharedPreferences file. The typed getters return the stored
 * value or the given default, and each setter writes a single key.
 */
package com.torrovia.videolib.pref

import android.content.Context
import android.content.SharedPreferences
import com.torrovia.video.MyApp

/**
 * The app's one preferences file (shared with wall's Pref).
 */
object OptionsPref {

    const val NAME = "pref_private_video_downloader"

    // Android caches the file, so it is looked up on each call, as wall's Pref does.
    private val sp: SharedPreferences
        get() = MyApp.applicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getInt(key: String, defValue: Int): Int = sp.getInt(key, defValue)

    fun setInt(key: String, value: Int) {
        // apply writes to disk asynchronously and returns at once; readers in this process see the
        // new value immediately.
        sp.edit().putInt(key, value).apply()
    }

    fun getLong(key: String, defValue: Long): Long = sp.getLong(key, defValue)

    fun setLong(key: String, value: Long) {
        sp.edit().putLong(key, value).apply()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean = sp.getBoolean(key, defValue)

    fun setBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    /**
     * Returns null when the key is absent.
     */
    fun getString(key: String): String? = sp.getString(key, null)

    /**
     * The elvis also covers a stored null, so this overload never returns null.
     */
    fun getString(key: String, defValue: String): String = sp.getString(key, defValue) ?: defValue

    fun setString(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }
}
