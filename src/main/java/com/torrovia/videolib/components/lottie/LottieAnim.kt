/*
 * Wraps Lottie so that each named animation plays one raw resource forever, sized by the modifier
 * it is given.
 */
package com.torrovia.videolib.components.lottie

import androidx.annotation.RawRes
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.torrovia.video.R

/** Plays a raw Lottie file in a loop. */
@Composable
private fun LoopAnim(@RawRes raw: Int, modifier: Modifier) {
    // The composition loads asynchronously and is null until ready, so nothing is drawn at first;
    // it is remembered per raw resource across recompositions.
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(raw))
    LottieAnimation(
        composition,
        modifier = modifier,
        iterations = LottieConstants.IterateForever
    )
}

/**
 * Only the loading animation has a default size of 48dp; the others default to a bare Modifier and
 * take their size from the caller or the parent layout.
 */
@Composable
fun LoadingAnim(modifier: Modifier = Modifier.size(48.dp)) = LoopAnim(R.raw.loading_lottie, modifier)

@Composable
fun RadarAnim(modifier: Modifier = Modifier) = LoopAnim(R.raw.radar, modifier)

@Composable
fun VideoPlayingAnim(modifier: Modifier = Modifier) = LoopAnim(R.raw.playing, modifier)

@Composable
fun EmailAnim(modifier: Modifier = Modifier) = LoopAnim(R.raw.email_send, modifier)
