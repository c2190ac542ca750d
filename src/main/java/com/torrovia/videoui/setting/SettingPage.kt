/*
 * Builds the settings screen: a top bar with a back arrow that calls onBack, and a scrolling
 * column of setting sections. Some sections come as ready-made columns from their own packages.
 * Others are put together here from Header titles and rows, with a Line between neighbouring rows
 * of the same group.
 */
package com.torrovia.videoui.setting

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videoui.setting.browser.BrowserSettingColumn
import com.torrovia.videoui.setting.convert.AutoConvertMp4SettingColumn
import com.torrovia.videoui.setting.download.DownloadSettingColumn
import com.torrovia.videoui.setting.download_location.DownloadLocationColumn
import com.torrovia.videoui.setting.other.RateAppRow
import com.torrovia.videoui.setting.radar.RadarSettingColumn
import com.torrovia.videoui.setting.security.CalcLeaveTimeRow
import com.torrovia.videoui.setting.security.CalcResetPasswordRow

/**
 * 设置页（Page.Setting，主菜单进入）：各设置栏依次排列
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingPage(onBack: () -> Unit) {
    // Scaffold hands its content a padding value, which the column applies so the list starts
    // below the top bar.
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(LangState.getString(R.string.setting)) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, "back")
                }
            }
        )
    }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).testTag("setting list")
        ) {
            // The order of these calls is the order shown on screen, top to bottom.
            BrowserSettingColumn()
            DownloadSettingColumn()
            DownloadLocationColumn()
            AutoConvertMp4SettingColumn()
            RadarSettingColumn()
            // Titles go through LangState.getString like the rest of this page, not through
            // stringResource.
            Header(LangState.getString(R.string.theme))
            DarkModeRow()
            // Line only sits between two rows of one group; a new group starts with a Header
            // instead.
            Line()
            WallRow()
            Header(LangState.getString(R.string.password_method))
            PasswordRow()
            Header(LangState.getString(R.string.calculator))
            CalcLeaveTimeRow()
            Line()
            CalcResetPasswordRow()
            Header(LangState.getString(R.string.other))
            RateAppRow()
        }
    }
}
