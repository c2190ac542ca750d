/*
 * Builds a scrollable player settings panel in which each toggle row shows a value read from
 * PlayerPref and, when changed, writes the new value to that PlayerPref field and then stores it
 * through OptionsPref under a string key. A lock-screen sub-toggle is composed only while its
 * parent toggle reads true. The swipe option also shows a three-way speed selector that works the
 * same way through OptionsGet.playFastSpeed and an integer key.
 */
package com.torrovia.videolib.components.exoplayer

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref
import com.torrovia.videolib.pref.PlayerPref
import com.torrovia.videolib.components.player.FastItemSelect
import com.torrovia.videolib.components.player.SettingItem
import com.torrovia.videolib.components.player.SettingItemSub

/**
 * Declared as a property holding a composable lambda rather than as a function, so callers pass or
 * invoke it as a value; the scroll state is remembered inside it, so each place it is composed
 * keeps its own scroll position.
 */
internal val PlayerSettingContent: @Composable () -> Unit = {
    val scrollState = rememberScrollState()
    Column (modifier = Modifier.verticalScroll(scrollState)) {
        // 自动横屏播放
        SettingItem(
            LangState.getString(R.string.auto_landscape_play),
            PlayerPref.enterHorizontalScreen
        ) { isChecked ->
            PlayerPref.enterHorizontalScreen = isChecked
            // The stored key need not match the field name (compare "playerEnableZoom" with
            // enableZoom below), so a rename changes which stored entry is written.
            OptionsPref.setBoolean("enterHorizontalScreen", isChecked)
        }

        HorizontalDivider()

        // 双指缩放
        SettingItem(
            LangState.getString(R.string.pinch_to_zoom),
            PlayerPref.enableZoom
        ) { isChecked ->
            PlayerPref.enableZoom = isChecked
            OptionsPref.setBoolean("playerEnableZoom", isChecked)
        }

        // The condition is read during composition, so the sub-toggle shows or hides with the
        // parent value; turning the parent off hides the sub-toggle but leaves enableZoomLock and
        // its stored value as they were.
        if (PlayerPref.enableZoom) {
            SettingItemSub(
                LangState.getString(R.string.enable_in_lock_screen),
                PlayerPref.enableZoomLock
            ) { isChecked ->
                PlayerPref.enableZoomLock = isChecked
                OptionsPref.setBoolean("playerEnableZoomLock", isChecked)
            }
        }

        HorizontalDivider()

        // 双击暂停开始
        SettingItem(
            LangState.getString(R.string.double_tap_play_pause),
            PlayerPref.doubleClickStartPause
        ) { isChecked ->
            PlayerPref.doubleClickStartPause = isChecked
            OptionsPref.setBoolean("doubleClickStartPause", isChecked)
        }

        // Same pattern as zoom: the lock option for double tap is offered only while double tap
        // itself is on.
        if (PlayerPref.doubleClickStartPause) {
            SettingItemSub(
                LangState.getString(R.string.enable_in_lock_screen),
                PlayerPref.doubleClickStartPauseEnableLock
            ) { isChecked ->
                PlayerPref.doubleClickStartPauseEnableLock = isChecked
                OptionsPref.setBoolean("doubleClickStartPauseEnableLock", isChecked)
            }
        }

        HorizontalDivider()

        //开启3倍加速播放功能
        SettingItem(
            LangState.getString(R.string.long_press_3x_speed),
            PlayerPref.longPressSpeed3x,
        ) { isChecked ->
            PlayerPref.longPressSpeed3x = isChecked
            OptionsPref.setBoolean("longPressSpeed3x", isChecked)
        }

        // The 3x lock option follows the same rule and keeps its value while hidden.
        if (PlayerPref.longPressSpeed3x) {
            SettingItemSub(
                LangState.getString(R.string.enable_in_lock_screen),
                PlayerPref.longPressSpeed3xEnableLock
            ) { isChecked ->
                PlayerPref.longPressSpeed3xEnableLock = isChecked
                OptionsPref.setBoolean("longPressSpeed3xEnableLock", isChecked)
            }
        }

        HorizontalDivider()

        // 左右滑动
        SettingItem(
            LangState.getString(R.string.swipe_to_seek),
            PlayerPref.slideToFastForwardAndBack,
        ) { isChecked ->
            PlayerPref.slideToFastForwardAndBack = isChecked
            OptionsPref.setBoolean("slideToFastForwardAndBack", isChecked)
        }

        // Everything in this block, the lock toggle, the label and the speed row, disappears
        // together when swiping is off, while playFastSpeed keeps its last value.
        if (PlayerPref.slideToFastForwardAndBack) {
            SettingItemSub(
                LangState.getString(R.string.enable_in_lock_screen),
                PlayerPref.slideToFastForwardAndBackEnableLock
            ) { isChecked ->
                PlayerPref.slideToFastForwardAndBackEnableLock = isChecked
                OptionsPref.setBoolean("slideToFastForwardAndBackEnableLock", isChecked)
            }

            // 若用户选中滑动快进快退，则显示左右滑动的播放速度选项
            Text(
                text = LangState.getString(R.string.swipe_speed),
                modifier = Modifier.padding(start = 8.dp),
                fontSize = 12.sp
            )

            // 滑动速度：慢 / 正常 / 快
            Row (modifier = Modifier.fillMaxWidth()){
                // Each of the three selectors has weight 1f, so they split the row width into
                // equal thirds; a selector is shown as chosen when playFastSpeed equals its index,
                // 0 for slow, 1 for normal, 2 for fast.
                FastItemSelect(
                    LangState.getString(R.string.swipe_slow),
                    modifier = Modifier.weight(1f),
                    OptionsGet.playFastSpeed == 0
                ){
                    // Only a true callback writes anything; a false one is ignored, so
                    // playFastSpeed keeps its previous value, for example staying 1 after the
                    // chosen normal item reports false.
                    if (it) {
                        OptionsGet.playFastSpeed = 0
                        // The in-memory value is set first and the same integer is stored under
                        // "play_fast_speed", so both hold one of 0, 1 or 2.
                        OptionsPref.setInt("play_fast_speed", 0)
                    }
                }
                FastItemSelect(
                    LangState.getString(R.string.normal),
                    modifier = Modifier.weight(1f),
                    OptionsGet.playFastSpeed == 1
                ){
                    if (it) {
                        OptionsGet.playFastSpeed = 1
                        OptionsPref.setInt("play_fast_speed", 1)
                    }
                }
                FastItemSelect(
                    LangState.getString(R.string.swipe_fast),
                    modifier = Modifier.weight(1f),
                    OptionsGet.playFastSpeed == 2
                ){
                    if (it) {
                        OptionsGet.playFastSpeed = 2
                        OptionsPref.setInt("play_fast_speed", 2)
                    }
                }
            }
        }
    }
}
