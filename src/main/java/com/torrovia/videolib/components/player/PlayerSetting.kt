/*
 * Shows a player settings dialog backed by a PlayerViewModel. While isShowSetting is true, an
 * AlertDialog lists switches and radio choices that read view-model properties and write changes
 * straight back, so no state is kept in these composables. Dismissing the dialog clears
 * isShowSetting, which removes it on the next recomposition. FastItemSelect, SettingItem and
 * SettingItemSub are layout helpers that take a current value and a change callback. HDR changes
 * go through reloadToHdr, and looping is refused while an AB range has both ends set.
 */
package com.torrovia.videolib.components.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.torrovia.videolib.player.PlayerViewModel

@Composable
fun PlayerSetting(viewModel: PlayerViewModel) {
    if (viewModel.isShowSetting){
        // The confirmButton slot is empty, so the dialog has no buttons, and closing it relies
        // entirely on onDismissRequest, such as a back press or a tap outside.
        AlertDialog(
            onDismissRequest = { viewModel.isShowSetting = false },
            confirmButton = {
            },
            text = {
                Column {
                    // The switch shows on only when canHdr and isHdr are both true. A toggle
                    // passes the requested value to reloadToHdr instead of assigning isHdr here.
                    SettingItem(
                        text = "HDR支持",
                        checked = viewModel.canHdr && viewModel.isHdr,
                        onCheckedChange = {
                            viewModel.reloadToHdr(it)
                        }
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth(1f),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "循环",
                            modifier = Modifier.weight(1f),
                            fontWeight = FontWeight.Bold
                        )
                        Switch(
                            checked = viewModel.isLooping,
                            onCheckedChange = {
                                if (viewModel.abB.A != null && viewModel.abB.B != null) {
                                    viewModel.isLooping = false
                                    viewModel.toast("AB区间下无法循环")
                                } else {
                                    viewModel.isLooping = it
                                }
                            }
                        )
                    }
                    Text(text = "快进")
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                        modifier = Modifier.fillMaxWidth(1f)
                    ) {
                        // Six step options sit in two rows of three equal-weight cells, and each
                        // is selected when fastSeconds equals its number. Every callback ignores
                        // its Boolean and assigns its own value, so tapping the selected option
                        // leaves it selected. If fastSeconds holds any other number, no option
                        // shows as selected.
                        FastItemSelect(
                            "1", Modifier.weight(1f), viewModel.fastSeconds == 1,
                            {
                                viewModel.fastSeconds = 1
                            }
                        )
                        FastItemSelect(
                            "5", Modifier.weight(1f), viewModel.fastSeconds == 5,
                            {
                                viewModel.fastSeconds = 5
                            }
                        )
                        FastItemSelect(
                            "10", Modifier.weight(1f), viewModel.fastSeconds == 10,
                            {
                                viewModel.fastSeconds = 10
                            }
                        )
                    }
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                        modifier = Modifier.fillMaxWidth(1f)
                    ) {
                        FastItemSelect(
                            "30", Modifier.weight(1f), viewModel.fastSeconds == 30,
                            {
                                viewModel.fastSeconds =  30
                            }
                        )
                        FastItemSelect(
                            "60", Modifier.weight(1f), viewModel.fastSeconds == 60,
                            {
                                viewModel.fastSeconds = 60
                            }
                        )
                        FastItemSelect(
                            "120", Modifier.weight(1f), viewModel.fastSeconds == 120,
                            {
                                viewModel.fastSeconds = 120
                            }
                        )
                    }

                    SettingItem(
                        text = "后台播放",
                        checked = viewModel.enableBackgroundPlay,
                        onCheckedChange = {
                            viewModel.enableBackgroundPlay = it
                        }
                    )

                    SettingItem(
                        text = "焦点",
                        checked = viewModel.enableFocus,
                        onCheckedChange = {
                            viewModel.enableFocus = it
                        }
                    )

                    // This indented, non-bold row sits under the focus row, but its switch reads
                    // and writes enableDucking independently of enableFocus.
                    SettingItemSub(
                        text = "ducking",
                        checked = viewModel.enableDucking,
                        onCheckedChange = {
                            viewModel.enableDucking = it
                        }
                    )
                }
            }

        )
    }
}

/**
 * Stacks a RadioButton above its label. Both the clickable column and the radio button report
 * !checked, so tapping an unchecked item reports true. The callers in this dialog discard that
 * value.
 */
@Composable
fun FastItemSelect(
    text: String,
    modifier: Modifier,
    checked: Boolean,
    onCheckedChange:(Boolean) -> Unit){
        Column(
            modifier = modifier.clickable {
                onCheckedChange(!checked)
            },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            RadioButton(
                selected = checked,
                onClick = {
                    onCheckedChange(!checked)
                }
            )
            Text(text = text)
        }
    }

/**
 * Draws a bold label that takes the remaining width through weight(1f), with a trailing Switch
 * that hands the callback through unchanged, so the caller decides what a toggle does.
 */
@Composable
fun SettingItem(
    text: String,
    checked: Boolean,
    onCheckedChange:(Boolean) -> Unit){
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = text,
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold
            )

            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange
            )
        }
    }

/**
 * Works like SettingItem but uses normal font weight and an 8dp start padding, which marks the row
 * as a sub-option of the row above it.
 */
@Composable
fun SettingItemSub(
    text: String,
    checked: Boolean,
    onCheckedChange:(Boolean) -> Unit){
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = text,
                modifier = Modifier.weight(1f).padding(start = 8.dp)
            )

            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange
            )
        }
    }
