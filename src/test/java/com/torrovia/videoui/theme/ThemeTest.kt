/*
 * Verifies that the dark/light setting drives VDownloadTheme. Value 2 gives the dark primary
 * container and status bars without light appearance, and value 1 gives the light ones. The
 * setting is stored in OptionsPref under dark_light_mode. The theme's colour is captured by a
 * lambda that runs during composition, so the test reads the last composed value after idling the
 * looper.
 */
package com.torrovia.videoui.theme

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.core.view.WindowInsetsControllerCompat
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrovia.videolib.pref.OptionsPref
import com.torrovia.videoui.state.SettingsState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class ThemeTest {
    @Test fun darkLightSettingPicksSchemeAndBarIcons() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val controller = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
        var container = Color.Unspecified
        SettingsState.darkLightModeSet(2)
        activity.setContent {
            VDownloadTheme(controller) { container = MaterialTheme.colorScheme.primaryContainer }
        }
        ShadowLooper.idleMainLooper()
        assertEquals(ColorPrimaryContainerDark, container)
        assertFalse(controller.isAppearanceLightStatusBars)
        // The default 0 passed to getInt would show through if the setter had stored nothing.
        assertEquals(2, OptionsPref.getInt("dark_light_mode", 0))

        // Changing the setting after setContent recomposes the theme without composing the content
        // again.
        SettingsState.darkLightModeSet(1)
        ShadowLooper.idleMainLooper()
        assertEquals(ColorPrimaryContainerLight, container)
        assertTrue(controller.isAppearanceLightStatusBars)
    }
}
