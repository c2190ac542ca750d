/*
 * Composes SearchEngineSwitch in a Robolectric activity and runs the main looper once. With no
 * assertions, the test passes as long as nothing throws while the current engine's logo is
 * composed.
 */
package com.torrovia.videolib.components.browser.topbar

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class SearchEngineSwitchTest {
    // The engine logos are read as bitmaps; vector logos made the search bar crash.
    @Test fun drawsTheCurrentEngineLogo() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { SearchEngineSwitch() }
        ShadowLooper.idleMainLooper()
    }
}
