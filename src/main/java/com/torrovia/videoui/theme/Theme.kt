/*
 * Picks the app's colour scheme and status bar style from SettingsState.darkLightMode.
 * isAppDarkTheme turns that setting into a boolean. PrivateVideoDownloaderTheme applies the
 * matching Material scheme, and VDownloadTheme also updates the system bar icons whenever the
 * result flips.
 */
package com.torrovia.videoui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.core.view.WindowInsetsControllerCompat
import com.torrovia.videoui.main.changeStatusBarMode
import com.torrovia.videoui.state.SettingsState

/**
 * The light scheme overrides surface and container colours as well; any colour not listed keeps
 * its Material default.
 */
private val LightColors = lightColorScheme(
    primary = ColorPrimary,
    primaryContainer = ColorPrimaryContainerLight,
    secondary = ColorSecondaryLight,
    tertiary = ColorTertiaryLight,
    surface = ColorSurface,
    onSurface = ColorOnSurface,
    onSurfaceVariant = ColorOnSurfaceVariant,
    secondaryContainer = ColorSecondaryContainer,
    onSecondaryContainer = ColorOnSecondaryContainer,
)

/**
 * Only the four accent colours are set; surfaces and text colours come from darkColorScheme's
 * defaults.
 */
private val DarkColors = darkColorScheme(
    primary = ColorPrimary,
    primaryContainer = ColorPrimaryContainerDark,
    secondary = ColorSecondaryDark,
    tertiary = ColorTertiaryDark,
)

/**
 * SettingsState.darkLightMode: 0 follows the system, 2 is dark, any other value light.
 */
@Composable
fun isAppDarkTheme(): Boolean = when (SettingsState.darkLightMode) {
    // Follows the device setting and changes along with it. For example, a value of 1 or 3 falls
    // into else and gives light.
    0 -> isSystemInDarkTheme()
    2 -> true
    else -> false
}

/**
 * Applies only the colours; callers that also need the bar icons updated use VDownloadTheme.
 */
@Composable
fun PrivateVideoDownloaderTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (isAppDarkTheme()) DarkColors else LightColors,
        content = content
    )
}

/**
 * The app theme; also gives the system bars light or dark icons to match it (the main screen
 * refines this for its wallpaper).
 */
@Composable
fun VDownloadTheme(statusBarController: WindowInsetsControllerCompat, content: @Composable () -> Unit) {
    val dark = isAppDarkTheme()
    // Keyed on dark, so changeStatusBarMode runs on first composition and again only when the
    // theme flips, not on every recomposition.
    LaunchedEffect(dark) {
        changeStatusBarMode(statusBarController, dark)
    }
    PrivateVideoDownloaderTheme(content)
}
