package com.torrovia.videolib.components.exoplayer.list.videostate

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.torrovia.videolib.components.downloaded.filter.FilterRow

/** Shared composable lambdas of the list video state screen. */
internal object ExoListVideoStateSingletons {
    // White back arrow icon.
    internal val backArrowIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Default.ArrowBack,
            contentDescription = "",
            tint = Color.White,
        )
    }

    // Disabled filter row on a dark grey background.
    internal val disabledFilterRow: @Composable () -> Unit = {
        FilterRow(
            enabled = false,
            tint = Color(0xFF333333),
        )
    }
}
