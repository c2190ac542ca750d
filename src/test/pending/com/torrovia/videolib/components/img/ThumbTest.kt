package com.torrovia.videolib.components.img

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThumbTest {
    @get:Rule val rule = createComposeRule()

    // A tap on the thumbnail once did nothing: its clickable modifier was built and dropped.
    @Test fun tapOnThumbnailRunsOnThumbClick() {
        var taps = 0
        rule.setContent {
            Thumb(Modifier.testTag("thumb"), model = null, width = 90, durationSecond = 5, hidePartNotView = true) { taps++ }
        }
        rule.onNodeWithTag("thumb").performClick()
        assertEquals(1, taps)
    }
}
