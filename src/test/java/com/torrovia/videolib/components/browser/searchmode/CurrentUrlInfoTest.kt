/*
 * Checks that the current-URL card's Copy button puts the URL on the system clipboard and its Edit
 * button puts it into SearchState.inputText. There is no compose rule: the test builds a
 * ComponentActivity, finds the Compose root in its view tree, and calls the click actions of
 * semantics nodes directly.
 */
package com.torrovia.videolib.components.browser.searchmode

import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrovia.videolib.core.webview.SearchState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class CurrentUrlInfoTest {
    /**
     * Depth-first search of the view tree for the first view that is a ViewRootForTest; gives null
     * when there is none.
     */
    private fun composeRoot(v: View): ViewRootForTest? =
        v as? ViewRootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeRoot(g.getChildAt(it)) } }

    // The card's Copy and Edit buttons once did nothing.
    @Test fun copyAndEditTakeTheCurrentUrl() {
        val url = "https://a.test/watch?v=1"
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { CurrentUrlInfo(mutableStateOf(url)) }
        ShadowLooper.idleMainLooper()
        // Merged semantics, so a button's content description is read on the clickable node
        // itself.
        val nodes = composeRoot(activity.window.decorView)!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
        // Picks the first node whose description contains the text and runs its OnClick action;
        // first throws if no node matches.
        fun click(desc: String) = nodes.first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(desc) == true }
            .config[SemanticsActions.OnClick].action!!()
        click("Copy")
        assertEquals(url, activity.getSystemService(ClipboardManager::class.java)!!.primaryClip?.getItemAt(0)?.text.toString())
        click("Edit")
        assertEquals(url, SearchState.inputText)
    }
}
