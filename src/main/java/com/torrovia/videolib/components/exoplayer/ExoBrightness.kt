/*
 * Brightness controls for the video player: a round button that vibrates and turns on
 * PlayerModel.isBrightnessMode, and an overlay with a vertical bar the user drags to change the
 * current window's brightness. The overlay starts from the window's own brightness, or from the
 * system setting when the window has none, and writes each new level through
 * SysKit.setWindowBrightness. It turns brightness mode off on a tap outside the bar, when a drag
 * ends or is cancelled, or after three seconds if no drag is running.
 */
package com.torrovia.videolib.components.exoplayer

import android.provider.Settings
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.ext.pxToDp
import com.torrovia.videolib.ext.pxToDpFloat
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.player.PlayerModel
import kotlin.math.min
import kotlinx.coroutines.delay

/**
 * Only ever sets brightness mode to true; ExoBrightnessMode is what turns it off again.
 */
@Composable
fun ExoBrightnessBtn(playerModel: PlayerModel) {
    val context = LocalContext.current

    IconButton(
        onClick = {
            SysKit.vibrate(context)
            playerModel.isBrightnessMode = true
        },
        modifier = Modifier
            .clip(CircleShape)
            .background(color = Color.Black.copy(alpha = 0.2f))
    ) {
        Icon(
            painter = painterResource(R.drawable.light_mode),
            contentDescription = null,
            tint = Color.White,
        )
    }
}

@Composable
fun ExoBrightnessMode(playerModel: PlayerModel) {

    // Bar height in dp, starting at 180 and reset on each layout to 80% of the overlay's height,
    // capped at 180.
    var height by remember { mutableStateOf(180.dp) }
    val context = LocalContext.current
    var isDragging by remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once while the overlay stays composed; a drag still running at the
    // three-second mark leaves the mode on until onDragEnd or onDragCancel closes it.
    LaunchedEffect(Unit) {
        delay(3_000)
        if (!isDragging) playerModel.isBrightnessMode = false
    }

    // 亮度
    val activity = LocalActivity.current
    var brightness by remember {
        mutableFloatStateOf(
            if (activity != null) {
                var curBrightnessValue = activity.window.attributes.screenBrightness
                RR.i("亮度:$curBrightnessValue")
                // A screenBrightness of -1f means the window has no override and follows the
                // system, so the level is read from the system setting instead.
                if (curBrightnessValue == -1f) {
                    // Used when the setting cannot be found.
                    var brightnessValue = 127
                    try {
                        brightnessValue = Settings.System.getInt(
                            context.contentResolver,
                            Settings.System.SCREEN_BRIGHTNESS
                        )
                    } catch (
                        e: Settings.SettingNotFoundException
                    ) {
                    }
                    RR.i("系统亮度:$brightnessValue")
                    // Maps the setting's 0 to 255 scale onto the window's 0 to 1 scale, e.g. 127
                    // gives about 0.498.
                    curBrightnessValue = brightnessValue / 255f
                }
                curBrightnessValue
            } else {
                // Without an activity the bar starts empty, and drags never touch any window.
                0f // 默认亮度
            }
        )
    }

    // A remembered source with no indication, so tapping the backdrop closes the overlay without a
    // ripple.
    val source = remember {
        MutableInteractionSource()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned {
                // Measured before the padding, so it is the full overlay: 300dp tall gives 240,
                // capped to 180; 200dp tall gives 160.
                height = min(it.size.height.pxToDpFloat(context) * 0.8f, 180f).dp
            }
            .clickable(
                interactionSource = source,
                indication = null,
                onClick = {
                    playerModel.isBrightnessMode = false
                }
            )
            .padding(50.dp),
    ) {
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .height(height)
                .width(48.dp)
                .clip(RoundedCornerShape(24.dp))
                .border(1.dp, Color.White, RoundedCornerShape(24.dp))
                .pointerInput(Unit) {
                    detectVerticalDragGestures(
                        onDragStart = {
                            isDragging = true
                        },
                        onDragEnd = {
                            isDragging = false
                            playerModel.isBrightnessMode = false
                        },
                        onDragCancel = {
                            isDragging = false
                            playerModel.isBrightnessMode = false
                        },
                        onVerticalDrag = { _, dragAmount ->
                            val delta = -dragAmount.pxToDp(context) / height.value
                            brightness = (brightness + delta).coerceIn(0f, 1f)

                            if (activity != null) {
                                // Dragging up gives a negative dragAmount and so a positive delta.
                                // Dividing by the bar height means a drag over the whole bar moves
                                // brightness by 1; on a 180dp bar, 45dp upward adds 0.25. The
                                // level is clamped to 0 to 1 and applied to the window on every
                                // drag event.
                                SysKit.setWindowBrightness(activity, brightness)
                            }

                        }
                    )
                }
        ) {
            // White icon under the fill. The 0.9-alpha white fill nearly hides it, so in practice
            // it shows over the empty part of the bar.
            Icon(
                painter = painterResource(R.drawable.light_mode),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .align(Alignment.Center),
                tint = Color.White,
            )
            // Fill grows up from the bottom, covering a brightness fraction of the bar's height.
            Box(
                modifier = Modifier
                    .background(Color.White.copy(alpha = 0.9f))
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .fillMaxHeight(brightness)
            )

            // Black icon, drawn only over the filled part of the bar
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .drawWithContent {
                        // Despite its name, clipTop is the filled height, and clipBottom is the y
                        // where the fill starts. With a 180px bar at brightness 0.25, clipTop is
                        // 45, clipBottom is 135, and the black icon draws only between 135 and
                        // 180.
                        val clipTop = size.height * brightness
                        val clipBottom = size.height - clipTop
                        clipRect(
                            top = clipBottom,
                            bottom = size.height,
                            left = 0f,
                            right = size.width
                        ) {
                            // Draws the black icon only inside the filled band, so the icon reads
                            // black on the white fill and white above it.
                            this@drawWithContent.drawContent()
                        }
                    }
            ) {
                Icon(
                    painter = painterResource(R.drawable.light_mode),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .align(Alignment.Center),
                    tint = Color.Black,
                )
            }
        }


    }


}
