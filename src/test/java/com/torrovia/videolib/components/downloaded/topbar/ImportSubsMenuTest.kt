/*
 * Checks the subtitle import menu end to end. A file in the cache directory is offered through the
 * app's FileProvider, as another app would share it. An ActivityResultRegistry that answers every
 * launch with that Uri is provided through LocalActivityResultRegistryOwner, so clicking Import
 * subtitles gets the file without any picker activity. The test then turns the main looper until
 * SubsRepository lists the copy in common_subs. It compares the copy's text with the picked file
 * and expects the menu to have closed.
 */
package com.torrovia.videolib.components.downloaded.topbar

import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import com.torrovia.video.MyApp
import com.torrovia.videolib.data.repository.SubsRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImportSubsMenuTest {
    @get:Rule val rule = createEmptyComposeRule()

    // A subtitle file picked from another app is copied into the common subtitles under its own name.
    @Test fun pickedSubtitleBecomesACommonSubtitle() {
        val app = MyApp.applicationContext()
        val picked = app.cacheDir.resolve("Film.srt").apply { writeText("1\n00:00:01,000 --> 00:00:02,000\nHi\n") }
        val uri = FileProvider.getUriForFile(app, "com.torrovia.video.fileprovider", picked)
        // dispatchResult with the launch's own request code hands the Uri to the callback
        // registered for it.
        val picker = object : ActivityResultRegistry() { // the system picker answers with the file
            override fun <I, O> onLaunch(code: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(code, uri)
            }
        }
        // The menu's visibility; the import is expected to set it to false when it is done.
        val isShow = mutableStateOf(true)
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            it.setContent {
                CompositionLocalProvider(LocalActivityResultRegistryOwner provides object : ActivityResultRegistryOwner {
                    override val activityResultRegistry = picker
                }) { ImportSubsMenu(isShow) }
            }
        }
        rule.onNodeWithText("Import subtitles").performClick()
        val target = app.dataDir.resolve("common_subs/Film.srt")
        // Up to ten seconds of turning the main looper. No assertion follows the loop, so a
        // timeout shows up as a failing readText or single below.
        val end = System.currentTimeMillis() + 10_000
        while (SubsRepository.subsList.value.none { it == target } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
        assertEquals(picked.readText(), target.readText())
        // single also fails if Film.srt was added twice.
        assertEquals(target, SubsRepository.subsList.value.single { it.name == "Film.srt" })
        assertFalse(isShow.value)
    }
}
