/*
 * Checks that a tap on Thumb runs its trailing lambda exactly once. The tap reaches the thumbnail
 * through the test tag set on the modifier passed in. It therefore only lands if that modifier is
 * on the clickable node.
 */
package com.torrovia.videolib.components.img

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThumbTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun show(content: @androidx.compose.runtime.Composable () -> Unit) {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent(content = content) }
    }

    // A tap on the thumbnail once did nothing: its clickable modifier was built and dropped.
    @Test fun tapOnThumbnailRunsOnThumbClick() {
        var taps = 0
        show {
            // With model = null there is no image to load; the counter shows whether the lambda
            // ran and how often.
            Thumb(Modifier.testTag("thumb"), model = null, width = 90, durationSecond = 5, hidePartNotView = true) { taps++ }
        }
        rule.onNodeWithTag("thumb").performClick()
        assertEquals(1, taps)
    }
}
