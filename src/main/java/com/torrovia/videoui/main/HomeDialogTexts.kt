/*
 * Supplies the titles, body and confirm button for the home page's theme and card dialogs. The
 * card body shows three checkbox rows. Each row writes SettingsState and its OptionsPref key in
 * one step, so the change shows at once and survives a restart. The confirm button only closes the
 * dialog.
 */
package com.torrovia.videoui.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsPref
import com.torrovia.videoui.state.SettingsState

// 首页主题模式弹窗、卡片设置弹窗的文字和按钮

@Composable
fun confirmLabel() {
    Text(LangState.getString(R.string.confirm))
}

@Composable
fun modeSettingTitle() {
    Text(LangState.getString(R.string.set_theme))
}

@Composable
fun cardSettingTitle() {
    Text(LangState.getString(R.string.card_settings))
}

/**
 * 首页显示哪些卡片：快速搜索、书签、历史记录；勾选立即生效并保存
 */
@Composable
fun cardSettingText() {
    Column {
        // Each callback sets the in-memory flag first, so the home page recomposes, and then
        // persists it under its own key.
        CardSwitchRow(LangState.getString(R.string.search_engine), SettingsState.isShowSearchEngine) {
            SettingsState.isShowSearchEngine = it
            OptionsPref.setBoolean("is_show_search_engine", it)
        }
        CardSwitchRow(LangState.getString(R.string.bookmark_list), SettingsState.isShowBookmark) {
            SettingsState.isShowBookmark = it
            OptionsPref.setBoolean("is_show_bookmark", it)
        }
        CardSwitchRow(LangState.getString(R.string.view_history), SettingsState.isShowHistory) {
            SettingsState.isShowHistory = it
            OptionsPref.setBoolean("is_show_history", it)
        }
    }
}

@Composable
private fun CardSwitchRow(name: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // Tapping anywhere on the row sends the opposite of the current value, and the Checkbox sends
    // its new value, so both paths go through onChange. The row's tag includes the name for UI
    // tests.
    Row(
        Modifier.fillMaxWidth().clickable { onChange(!checked) }.testTag("card $name"),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Checkbox(checked = checked, onCheckedChange = onChange)
        Text(name)
    }
}

@Composable
fun cardSettingConfirm(isShow: MutableState<Boolean>) {
    // Only hides the dialog; every change was already saved when its box was toggled.
    TextButton(onClick = { isShow.value = false }) { confirmLabel() }
}
