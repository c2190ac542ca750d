/*
 * Checks that the first-launch guide pages back and forth, ends in the home page with its
 * disclaimer, and records is_shown_guide. After checkGuideShown runs and the activity is
 * recreated, the guide stays gone.
 */
package com.torrovia.video.activity

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrovia.videolib.pref.OptionsPref
import com.torrovia.videoui.main.checkGuideShown
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainGuideTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun guideOnFirstLaunchOnlyUntilRead() {
        // With fresh preferences, the guide's first page is shown.
        rule.onNodeWithText("Enter a website").assertExists()
        rule.onNodeWithText("Next page").performClick()
        rule.onNodeWithText("Previous page").performClick()
        rule.onNodeWithText("Enter a website").assertExists()
        rule.passGuide()
        rule.onNodeWithText("Next page").assertDoesNotExist()
        rule.onNodeWithText("Disclaimer").assertExists()
        assertTrue(OptionsPref.getBoolean("is_shown_guide", false))

        runBlocking { checkGuideShown(this) } // MyApp's check at the next start
        // The activity is rebuilt in the same process, with the stored flag already read.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("Disclaimer").assertExists()
        rule.onNodeWithText("Next page").assertDoesNotExist()
    }
}
