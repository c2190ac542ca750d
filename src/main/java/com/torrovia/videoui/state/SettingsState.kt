/*
 * Holds app-wide settings in one singleton whose Compose-backed properties make composables
 * recompose when a value changes. Most values are read from Pref once, on first access to the
 * object, using the keys and defaults shown. Property setters change only in-memory state, while
 * darkLightModeSet, setLang and initFirstInstallTime write to Pref. langList is sorted by code, so
 * "in" follows "hu" and "zh-rCN" precedes "zh-rHK".
 */
package com.torrovia.videoui.state

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.torrovia.videolib.pref.OptionsPref as Pref

object SettingsState {

    /** 系统支持语言数据 */
    val langList = listOf(
        LangData("ar", "العربية"),
        LangData("bn", "বাংলা"),
        LangData("da", "Dansk"),
        LangData("de", "Deutsch"),
        LangData("el", "Ελληνικά"),
        LangData("en", "English"),
        LangData("es-rES", "Español (España)"),
        LangData("es-rMX", "Español (México)"),
        LangData("fa", "فارسی"),
        LangData("fr", "Français"),
        LangData("hi", "हिन्दी"),
        LangData("hu", "Magyar"),
        LangData("in", "Bahasa Indonesia"),
        LangData("it", "Italiano"),
        LangData("ja", "日本語"),
        LangData("ko", "한국어"),
        LangData("ms", "Bahasa Melayu"),
        LangData("nl", "Nederlands"),
        LangData("pl", "Polski"),
        LangData("pt-rBR", "Português (Brasil)"),
        LangData("pt-rPT", "Português (Portugal)"),
        LangData("ru", "Русский"),
        LangData("sk", "Slovenčina"),
        LangData("sr", "Српски"),
        LangData("th", "ไทย"),
        LangData("tr", "Türkçe"),
        LangData("zh-rCN", "简体中文"),
        LangData("zh-rHK", "繁體中文 (香港)"),
        LangData("zh-rTW", "繁體中文")
    ).sortedBy { it.code }

    /** 当前选择语言 */
    private val selectLangState = mutableStateOf(getLang())
    /**
     * The getter reads a MutableState so composables track it; the setter does not write to Pref,
     * and setLang stores a language without updating this state.
     */
    var selectLang: String
        get() = selectLangState.value
        set(value) { selectLangState.value = value }

    /** 首页是否显示搜索引擎 */
    private val isShowSearchEngineState = mutableStateOf(Pref.getBoolean("is_show_search_engine", true))
    /**
     * Defaults to true when the key is absent; like the other home-page toggles, its setter only
     * updates state.
     */
    var isShowSearchEngine: Boolean
        get() = isShowSearchEngineState.value
        set(value) { isShowSearchEngineState.value = value }

    /** 首页是否显示书签 */
    private val isShowBookmarkState = mutableStateOf(Pref.getBoolean("is_show_bookmark", true))
    var isShowBookmark: Boolean
        get() = isShowBookmarkState.value
        set(value) { isShowBookmarkState.value = value }

    /** 首页是否显示历史记录 */
    private val isShowHistoryState = mutableStateOf(Pref.getBoolean("is_show_history", true))
    var isShowHistory: Boolean
        get() = isShowHistoryState.value
        set(value) { isShowHistoryState.value = value }

    /** 是否需要隐私选项菜单（广告同意）；Appodeal 初始化后设置，不保存 */
    private val isPrivacyOptionsRequiredState = mutableStateOf(false)
    var isPrivacyOptionsRequired: Boolean
        get() = isPrivacyOptionsRequiredState.value
        set(value) { isPrivacyOptionsRequiredState.value = value }

    /** 首次安装时间 */
    var firstInstallTime: Long = initFirstInstallTime()

    /** 添加到播放列表次数 */
    var addPlayListCount: Long = Pref.getLong("add_play_list_count", 0)

    /** 主题状态 */
    private val darkLightModeState = mutableIntStateOf(Pref.getInt("dark_light_mode", 0))
    /**
     * The state starts at 0 when no value is stored.
     */
    var darkLightMode: Int
        get() = darkLightModeState.intValue
        set(value) { darkLightModeState.intValue = value }

    /**
     * Updates the observable state and then stores the same value, so the UI and the saved setting
     * agree.
     */
    fun darkLightModeSet(value: Int) {
        darkLightMode = value
        Pref.setInt("dark_light_mode", value)
    }

    fun setLang(lang: String) {
        Pref.setString("lang", lang)
    }

    /**
     * Falls back to "system" both when the key is missing and when Pref returns null.
     */
    fun getLang(): String = Pref.getString("lang", "system") ?: "system"

    /**
     * Returns the stored install time; on the first run it records the current time, so later
     * launches reuse it.
     */
    private fun initFirstInstallTime(): Long {
        var time = Pref.getLong("app_install_time", 0)
        // Zero marks an unset value: a fresh install reads 0, stores the current time and returns
        // it.
        if (time == 0L) {
            time = System.currentTimeMillis()
            Pref.setLong("app_install_time", time)
        }
        return time
    }

}
