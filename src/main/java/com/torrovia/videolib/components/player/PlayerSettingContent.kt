/*
 * Builds a scrollable panel of player settings. Each control shows a value read from PlayerPref or
 * OptionsGet, and its callback first sets that in-memory field, then saves the same value through
 * OptionsPref under a string key. The lock-screen sub-toggles and the swipe-speed choices are
 * composed only while their parent toggle reads true. Swipe speed is stored as one of the ints 0,
 * 1 or 2, picked from three FastItemSelect items that exclude each other.
 */
package com.torrovia.videolib.components.player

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

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref
import com.torrovia.videolib.pref.PlayerPref

/**
 * Takes no parameters. It reads and writes the global preference objects directly, so what it
 * shows is whatever those objects hold when it composes.
 */
@Composable
fun PlayerSettingContent() {
    // The vertical scroll lets the column grow past the screen height when the sub-options are
    // shown.
    Column(Modifier.verticalScroll(rememberScrollState())) {
        SettingItem(
            LangState.getString(R.string.auto_landscape_play),
            PlayerPref.enterHorizontalScreen
        ) { enable ->
            PlayerPref.enterHorizontalScreen = enable
            // Setting the field and saving the value are separate calls, so any change to this
            // setting must update both.
            OptionsPref.setBoolean("enterHorizontalScreen", enable)
        }
        HorizontalDivider()
        SettingItem(
            LangState.getString(R.string.double_tap_play_pause),
            PlayerPref.doubleClickStartPause
        ) { enable ->
            PlayerPref.doubleClickStartPause = enable
            OptionsPref.setBoolean("doubleClickStartPause", enable)
        }
        // This sub-toggle is composed only while its parent is on. Turning the parent off hides it
        // but leaves its own saved value unchanged.
        if (PlayerPref.doubleClickStartPause) {
            SettingItemSub(
                LangState.getString(R.string.enable_in_lock_screen),
                PlayerPref.doubleClickStartPauseEnableLock
            ) { enable ->
                PlayerPref.doubleClickStartPauseEnableLock = enable
                OptionsPref.setBoolean("doubleClickStartPauseEnableLock", enable)
            }
        }
        HorizontalDivider()
        SettingItem(
            LangState.getString(R.string.long_press_3x_speed),
            PlayerPref.longPressSpeed3x
        ) { enable ->
            PlayerPref.longPressSpeed3x = enable
            OptionsPref.setBoolean("longPressSpeed3x", enable)
        }
        if (PlayerPref.longPressSpeed3x) {
            SettingItemSub(
                LangState.getString(R.string.enable_in_lock_screen),
                PlayerPref.longPressSpeed3xEnableLock
            ) { enable ->
                PlayerPref.longPressSpeed3xEnableLock = enable
                OptionsPref.setBoolean("longPressSpeed3xEnableLock", enable)
            }
        }
        HorizontalDivider()
        SettingItem(
            LangState.getString(R.string.swipe_to_seek),
            PlayerPref.slideToFastForwardAndBack
        ) { enable ->
            PlayerPref.slideToFastForwardAndBack = enable
            OptionsPref.setBoolean("slideToFastForwardAndBack", enable)
        }
        // When swipe seeking is on, this branch shows three things: the lock-screen sub-toggle, a
        // speed label and a row of speed choices.
        if (PlayerPref.slideToFastForwardAndBack) {
            SettingItemSub(
                LangState.getString(R.string.enable_in_lock_screen),
                PlayerPref.slideToFastForwardAndBackEnableLock
            ) { enable ->
                PlayerPref.slideToFastForwardAndBackEnableLock = enable
                OptionsPref.setBoolean("slideToFastForwardAndBackEnableLock", enable)
            }
            Text(
                LangState.getString(R.string.swipe_speed),
                Modifier.padding(start = 8.dp)
            )
            // The three items share the row equally because each has weight 1f.
            Row(Modifier.fillMaxWidth()) {
                // An item shows as selected when playFastSpeed equals its index. For example, if
                // playFastSpeed is 1, only the middle item is selected. The callback acts only
                // when flag is true, so tapping to deselect changes nothing and one speed always
                // stays chosen.
                FastItemSelect(
                    LangState.getString(R.string.swipe_slow),
                    Modifier.weight(1f),
                    OptionsGet.playFastSpeed == 0
                ) { flag ->
                    if (flag) {
                        OptionsGet.playFastSpeed = 0
                        OptionsPref.setInt("play_fast_speed", 0)
                    }
                }
                FastItemSelect(
                    LangState.getString(R.string.normal),
                    Modifier.weight(1f),
                    OptionsGet.playFastSpeed == 1
                ) { flag ->
                    if (flag) {
                        OptionsGet.playFastSpeed = 1
                        OptionsPref.setInt("play_fast_speed", 1)
                    }
                }
                FastItemSelect(
                    LangState.getString(R.string.swipe_fast),
                    Modifier.weight(1f),
                    OptionsGet.playFastSpeed == 2
                ) { flag ->
                    if (flag) {
                        // Index 2 is the fast choice. It is saved under the same "play_fast_speed"
                        // key as the other two choices.
                        OptionsGet.playFastSpeed = 2
                        OptionsPref.setInt("play_fast_speed", 2)
                    }
                }
            }
        }
    }
}
