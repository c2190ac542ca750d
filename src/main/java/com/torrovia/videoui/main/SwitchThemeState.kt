/*
 * Reads the night setting outside composition and switches the AppCompat window theme to day.
 */
package com.torrovia.videoui.main

import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import com.torrovia.videolib.RR
import com.torrovia.videoui.VideoUiInit
import com.torrovia.videoui.state.SettingsState
import com.torrovia.wall.WallState

/**
 * 夜间：设置为深色，或跟随系统且系统是深色（与 videoui.theme.isAppDarkTheme 同一规则，离开组合也能读）
 */
val WallState.isNightMode: Boolean
    get() = when (SettingsState.darkLightMode) {
        // Mode 0 follows the system night flag in the app context's configuration, 2 is always
        // night, and any other value counts as day.
        0 -> (VideoUiInit.appContext.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        2 -> true
        else -> false
    }

/**
 * 窗口（AppCompat DayNight）主题的日夜切换；Compose 的颜色由 VDownloadTheme 决定
 */
object SwitchThemeState {
    fun switchToDay() {
        // Skips the call when day mode is already set, so nothing is logged or applied again.
        if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO) {
            RR.i("切换到日间主题")
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }
}
