/*
 * Holds one shared Composable lambda that draws a 24 dp, white screen-rotation icon without a
 * content description, so callers reuse a single instance.
 */
package com.torrovia.videolib.core.webview

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.torrovia.video.R

internal object ComposableSingletons {

    object WebPageFullScreenKt {
        /**
         * Created once when WebPageFullScreenKt is first used, then reused.
         */
        internal val lambda_1: @Composable () -> Unit = {
            Icon(
                painter = painterResource(R.drawable.screen_rotation),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = Color.White
            )
        }
    }
}
