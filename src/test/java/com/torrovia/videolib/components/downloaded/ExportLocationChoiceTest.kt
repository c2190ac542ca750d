/*
 * Checks that confirming the export location dialog with its default choice reports PhotoAlbum to
 * the callback. It also checks that this choice is stored under export_location_last_time, while
 * download_location_last_time stays unset. The dialog runs in a ComponentActivity launched through
 * ActivityScenario and found by the empty compose rule.
 */
package com.torrovia.videolib.components.downloaded

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExportLocationChoiceTest {
    @get:Rule val rule = createEmptyComposeRule()

    // The export choice is kept under its own key; the video download location stays as it was.
    @Test fun exportChoiceKeptApartFromTheDownloadLocation() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        var chosen: DownloadLocation? = null
        ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            // The shown state starts true so the dialog is on screen at once; the test ignores the
            // two nulls and the callback's second argument.
            it.setContent { ExportLocationChoice(mutableStateOf(true), null, null) { location, _ -> chosen = location } }
        }
        rule.onNodeWithText("OK").performClick()
        assertEquals(DownloadLocation.PhotoAlbum, chosen)
        // -1 is the default returned for an absent key, so the next check shows the download key
        // was never written.
        assertEquals(DownloadLocation.PhotoAlbum.intValue, OptionsPref.getInt("export_location_last_time", -1))
        assertEquals(-1, OptionsPref.getInt("download_location_last_time", -1))
        assertEquals(DownloadLocation.PhotoAlbum, OptionsGet.lastExportLocation)
    }
}
