/*
 * Holds four icon composables as ready-made lambdas for close, left-arrow and right-arrow buttons.
 * Callers pass a lambda as slot content instead of writing the Icon call themselves.
 */
package com.torrovia.videolib.components.showimage

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * As an object, each lambda is built once, so every caller shares the same instance and no new
 * lambda is made on recomposition.
 */
object ComposableSingletons {
    val closeIcon: @Composable () -> Unit = {
            Icon(imageVector = Icons.Default.Close, contentDescription = "", modifier = Modifier.size(24.dp ), tint = Color.White)
    }
        
    /**
     * AutoMirrored icons flip in right-to-left layouts, so this arrow points right there.
     */
    val leftArrowIcon: @Composable () -> Unit = {
            Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "", modifier = Modifier.size(24.dp ), tint = Color.White)
    }
        
    /**
     * Mirrored the same way as the left arrow, so the two swap direction together in right-to-left
     * layouts.
     */
    val rightArrowIcon: @Composable () -> Unit = {
            Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "", modifier = Modifier.size(24.dp ), tint = Color.White)
    }
        
    /**
     * Draws the same close icon as closeIcon; all four are white and 24dp.
     */
    val secondCloseIcon: @Composable () -> Unit = {
            Icon(imageVector = Icons.Default.Close, contentDescription = "", modifier = Modifier.size(24.dp ), tint = Color.White)
    }
        
}
