/*
 * Draws an audio format name as a badge in colorSuccess through the same TypeTag that VideoTypeUI
 * uses.
 */
package com.torrovia.videolib.components.text

import androidx.compose.runtime.Composable
import com.torrovia.videolib.color.colorSuccess
import com.torrovia.videolib.core.audio.AudioType

/** Coloured audio format tag ("mp3", "m4a"...), the audio twin of VideoTypeUI. */
@Composable
fun AudioTypeUI(audioType: AudioType) {
    TypeTag(audioType.toName(), colorSuccess)
}
