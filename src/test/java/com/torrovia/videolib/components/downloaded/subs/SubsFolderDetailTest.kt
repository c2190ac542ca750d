/*
 * Drives the common-subtitles folder screen. Two files are written into dataDir/common_subs and
 * SubsRepository.initSubs loads them. The test then opens the first row's menu to rename the file
 * and later to delete it. It checks that each row shows its own file name, and that Rename opens a
 * text field holding the name without its extension, not the delete prompt. It also checks that
 * Delete asks first and removes the file only after OK.
 */
package com.torrovia.videolib.components.downloaded.subs

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torrovia.video.MyApp
import com.torrovia.videolib.core.awaitStartUpLoads
import com.torrovia.videolib.data.repository.SubsRepository
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubsFolderDetailTest {
    @get:Rule val rule = createEmptyComposeRule()

    // Each row was once handed the whole list, and its "Rename" item opened the delete confirm.
    @Test fun eachRowShowsItsOwnFileRenameRenamesAndDeleteAsksFirst() {
        // Lets the app's start-up loads finish before the folder is filled and read.
        awaitStartUpLoads()
        val dir = MyApp.applicationContext().dataDir.resolve("common_subs").apply { mkdirs() }
        dir.resolve("first.srt").writeText("1\n00:00:01,000 --> 00:00:02,000\nHi\n")
        // The later modified time sets the two files apart by date as well; the menu at index 0 is
        // expected to belong to first.srt.
        dir.resolve("second.vtt").apply { writeText("WEBVTT\n"); setLastModified(System.currentTimeMillis() + 5000) }
        SubsRepository.initSubs()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent { SubsFolderDetail() } }

        rule.onNodeWithText("first.srt").assertExists()
        rule.onNodeWithText("second.vtt").assertExists()
        rule.onAllNodesWithContentDescription("more")[0].performClick()
        rule.onNodeWithText("Rename").performClick()
        rule.onNodeWithText("Delete these subtitles?").assertDoesNotExist()
        // The rename field is found by its editable text, the name without .srt; the extension is
        // kept and added back, as the later renamed.srt shows.
        rule.onNode(hasSetTextAction() and SemanticsMatcher.expectValue(
            androidx.compose.ui.semantics.SemanticsProperties.EditableText,
            androidx.compose.ui.text.AnnotatedString("first")
        )).performTextReplacement("renamed")
        rule.onNodeWithText("Confirm").performClick()
        rule.waitForIdle()
        // Sorted, since File.list gives no fixed order.
        assertEquals(listOf("renamed.srt", "second.vtt"), dir.list()!!.sorted())
        rule.onNodeWithText("renamed.srt").assertExists()

        // "Delete" asks first; the file goes only on OK
        rule.onAllNodesWithContentDescription("more")[0].performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.onNodeWithText("Delete these subtitles?").assertExists()
        assertEquals(2, dir.list()!!.size)
        rule.onNodeWithText("OK").performClick()
        // The delete may finish after the click returns, so the folder is polled for up to five
        // seconds.
        rule.waitUntil(5000) { dir.list()!!.size == 1 }
    }
}
