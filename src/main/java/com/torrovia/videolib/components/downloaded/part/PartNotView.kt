/*
 * An 8dp circle inside 4dp padding, so it takes 16dp overall. Caller modifiers apply before the
 * padding, and null falls back to a plain Modifier.
 */
package com.torrovia.videolib.components.downloaded.part

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 未观看标记：一个红点
 */
@Composable
fun PartNotView(modifier: Modifier? = null) {
    Box((modifier ?: Modifier).padding(4.dp).size(8.dp).background(Color.Red, CircleShape))
}
