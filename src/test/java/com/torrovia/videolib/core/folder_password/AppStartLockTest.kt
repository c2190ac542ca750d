/*
 * Turns on the custom PIN lock through OptionsPref, launches MainActivity and clicks digit keys on
 * the Compose PIN pad, checking that the app content stays hidden through a wrong PIN and appears
 * after the stored one.
 */
package com.torrovia.videolib.core.folder_password

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrovia.video.activity.MainActivity
import com.torrovia.videolib.ext.md5
import com.torrovia.videolib.pref.OptionsPref
import com.torrovia.videoui.main.Page
import com.torrovia.videoui.state.MainState
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The app start behind the lock method: MainActivity's App asks for the PIN before its content. */
@RunWith(AndroidJUnit4::class)
class AppStartLockTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Clicks one node per digit; onLast picks the last of the nodes showing that digit.
     */
    private fun type(pin: String) = pin.forEach { rule.onAllNodesWithText("$it").onLast().performClick() }

    @Test fun pinAskedOnStartWrongOneRefused() {
        OptionsPref.setString("setting_verify_method", "custom")
        // The preference stores the PIN's md5, never the PIN itself.
        OptionsPref.setString("setting_pin_md5", "2580".md5())
        ActivityScenario.launch(MainActivity::class.java)
        MainState.navGo(Page.Home) // past the first-run guide
        rule.waitForIdle()
        assertTrue(PinKit.isShowPin.value)
        // The Downloading entry stands for the app content, which must be absent while the PIN is
        // asked.
        rule.onNodeWithText("Downloading").assertDoesNotExist()
        type("1111")
        assertTrue(PinKit.pinErrText.isNotEmpty())
        rule.onNodeWithText("Wrong PIN").assertExists()
        rule.onNodeWithText("Downloading").assertDoesNotExist()
        type("2580")
        // performClick fails when the node is missing, so this proves the content shows after the
        // right PIN.
        rule.onNodeWithText("Downloading").performClick()
    }
}
