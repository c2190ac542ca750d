package com.torrovia.videolib.core.folder_password

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrovia.videolib.ext.md5
import com.torrovia.videolib.pref.OptionsPref
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** The app start behind the lock method, as MainActivity's App composes it (VerifyKit.Inject, then canEnter). */
@RunWith(AndroidJUnit4::class)
class AppStartLockTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun pinAskedOnStartWrongOneRefused() {
        OptionsPref.setString("setting_verify_method", "custom")
        OptionsPref.setString("setting_pin_md5", "2580".md5())
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            VerifyKit.Inject()
            if (VerifyKit.canEnter.value) Text("app content")
        }
        rule.waitForIdle()
        assertTrue(PinKit.isShowPin.value)
        rule.onNodeWithText("app content").assertDoesNotExist()
        PinKit.onTextFill("1111")
        rule.waitForIdle()
        assertTrue(PinKit.pinErrText.isNotEmpty())
        rule.onNodeWithText("app content").assertDoesNotExist()
        PinKit.onTextFill("2580")
        rule.onNodeWithText("app content").assertExists()
    }
}
