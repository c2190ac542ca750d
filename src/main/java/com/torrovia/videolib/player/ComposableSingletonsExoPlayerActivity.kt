/*
 * Holds a single shared composable lambda that draws the back arrow icon tinted white, so every
 * use gets the same instance.
 */
package com.torrovia.videolib.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color

/**
 * 白色返回箭头图标的 Composable lambda 单例
 */
internal val lambda1 = composableLambdaInstance(1145290390, false, @Composable {
    // The auto-mirrored arrow flips direction in right-to-left layouts.
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "",
        tint = Color.White
    )
})
