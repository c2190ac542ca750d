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
 * Icon slot lambdas kept as single shared instances, so passing them doesn't allocate a new lambda
 * on each recomposition.
 */
object ComposableSingletons {
    val lambda1: @Composable () -> Unit = {
            Icon(imageVector = Icons.Default.Close, contentDescription = "", modifier = Modifier.size(24.dp ), tint = Color.White)
    }
        
    val lambda2: @Composable () -> Unit = {
            Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "", modifier = Modifier.size(24.dp ), tint = Color.White)
    }
        
    val lambda3: @Composable () -> Unit = {
            Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "", modifier = Modifier.size(24.dp ), tint = Color.White)
    }
        
    /**
     * Draws the same close icon as lambda1; all four are white and 24dp.
     */
    val lambda4: @Composable () -> Unit = {
            Icon(imageVector = Icons.Default.Close, contentDescription = "", modifier = Modifier.size(24.dp ), tint = Color.White)
    }
        
}
