/*
 * Provides helpers shared by the main-screen tests: one taps through the first-run guide, and the
 * other follows a page that MainActivity starts in a separate ComposeActivity.
 */
package com.torrovia.video.activity

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.torrovia.videoui.main.Page
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** A first launch shows the guide: its two pages, then "Got it", as a user taps. */
fun AndroidComposeTestRule<*, MainActivity>.passGuide() {
    onNodeWithText("Next page").performClick()
    onNodeWithText("Next page").performClick()
    onNodeWithText("Got it").performClick()
}

/** The ComposeActivity page MainActivity just asked for, launched as Android would: MainActivity stops under it. */
fun AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>.openedPage(page: Page): ActivityScenario<ComposeActivity> {
    // Robolectric records the intent that MainActivity started. If nothing was started the intent
    // is null, and reading its extra fails.
    val intent = shadowOf(activity).nextStartedActivity
    assertEquals(page.name, intent.getStringExtra("page"))
    // Stopping MainActivity leaves it alive underneath the new page, as on a device. The caller
    // must close the returned scenario.
    activityRule.scenario.moveToState(Lifecycle.State.CREATED)
    return ActivityScenario.launch(intent)
}
