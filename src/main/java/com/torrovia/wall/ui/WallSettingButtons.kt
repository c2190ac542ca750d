/*
 * Draws the home page's wallpaper controls and hosts the wallpaper page behind the last of them.
 * The previous, next and random buttons call WallState directly. The fourth button only sets a
 * remembered flag that WallPage reads. Every icon takes its tint from colorAni, so an animated
 * color recolors all four together.
 */
package com.torrovia.wall.ui

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.torrovia.videoui.R
import com.torrovia.wall.WallState

/**
 * Home page buttons: previous, next and random wallpaper, and the wallpaper page.
 */
@Composable
fun WallSettingButtons(colorAni: State<Color>, onGo: (String) -> Unit) {
    // Kept by remember, so the flag survives recomposition but not the activity's recreation.
    val isShowWallList = remember { mutableStateOf(false) }

    // The State object itself is passed, not its value, so WallPage reads and writes the same flag
    // the fourth button sets.
    WallPage(isShowWallList, onGo)

    IconButton(onClick = { WallState.showPre() }) {
        Icon(ImageVector.vectorResource(R.drawable.skip_previous), "Previous wallpaper", tint = colorAni.value)
    }
    IconButton(onClick = { WallState.showNext() }) {
        Icon(ImageVector.vectorResource(R.drawable.skip_next), "Next wallpaper", tint = colorAni.value)
    }
    IconButton(onClick = { WallState.random() }) {
        Icon(ImageVector.vectorResource(R.drawable.swap_horiz), "Random wallpaper", tint = colorAni.value)
    }
    IconButton(onClick = { isShowWallList.value = true }) {
        Icon(ImageVector.vectorResource(R.drawable.skin), "Wallpapers", tint = colorAni.value)
    }
}
