/*
 * Lays out the browser settings section as a header followed by each setting row, with a Line
 * divider between neighbours. The calls here set the on-screen order.
 */
package com.torrovia.videoui.setting.browser

import androidx.compose.runtime.Composable

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videoui.setting.Header
import com.torrovia.videoui.setting.Line

@Composable
fun BrowserSettingColumn(){
    Header(LangState.getString(R.string.browser))

    ResumeTabRow()

    Line()

    OpenOtherAppRow()

    Line()

    MyDisableCookies()

    Line()

    AdBlockRow()

    Line()

    HistorySettingRow()

    Line()

    SearchSettingRow()

    Line()

    CookieRow()

    Line()

    CacheRow()
}
