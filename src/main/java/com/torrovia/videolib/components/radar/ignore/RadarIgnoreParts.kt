/*
 * Shows the links hidden by ignore rules and edits those rules. ignoreList adds lazy items to a
 * caller's LazyListScope only on the Ignore tab. It adds a header whose "+" starts
 * RadarIgnoreActivity, then one card per ignored link. A link that carries its matching rule is
 * drawn by HighlightedUrlText. AddIgnore is the shared add/edit dialog: it parses its text into a
 * keyword set and writes it through RadarIgnore, removing the old rule first when editing.
 */
package com.torrovia.videolib.components.radar.ignore

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.video.activity.RadarIgnoreActivity
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.webview.hidewebview.Link
import com.torrovia.videolib.core.webview.hidewebview.RadarHeaderTab
import com.torrovia.videolib.core.webview.hidewebview.RadarIgnore
import com.torrovia.videolib.core.webview.hidewebview.RadarIgnoreRole
import com.torrovia.videolib.core.webview.hidewebview.RadarItem

/**
 * On the Ignore tab: a header that opens the rule editor, then every ignored link with the words of
 * the rule that hit it highlighted.
 */
fun ignoreList(scope: LazyListScope, radarItem: RadarItem, ignoreList: List<Link>, activity: Activity?) {
    // This is not a composable. On any other tab it returns without adding items, so callers can
    // invoke it for every tab.
    if (radarItem.tabCategory != RadarHeaderTab.Ignore) return
    // Fixed key for the header; link keys carry an "ignore_" prefix, so they stay apart from it
    // and from other items the caller puts in the same scope.
    scope.item(key = "ignore_header") {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(LangState.getString(R.string.urls_ignored_by_rules), modifier = Modifier.weight(1f), fontSize = 13.sp)
            // With a null activity the button does nothing.
            IconButton(onClick = {
                activity?.startActivity(Intent(activity, RadarIgnoreActivity::class.java))
            }) {
                Text(text = "+")
            }
        }
    }
    // Each key is "ignore_" plus the link uuid, so uuids must be unique within ignoreList.
    scope.items(ignoreList, key = { "ignore_" + it.uuid }) { link ->
        val role = link.ignoreRole
        Card(Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
            Column(Modifier.padding(8.dp)) {
                // A link with no rule attached is shown as plain text, without highlighting.
                if (role != null) HighlightedUrlText(link.url, role.keyWords) else Text(link.url, fontSize = 12.sp)
            }
        }
        Spacer(Modifier.height(4.dp))
    }
}

/** The URL with every keyword of the rule in red. */
@Composable
fun HighlightedUrlText(url: String, keyWords: Set<String>) {
    // One flag per character records whether it falls inside any keyword match. Overlapping
    // matches from different keywords simply set the same flags.
    val marks = BooleanArray(url.length)
    // Empty keywords are dropped because indexOf("") matches at the search start, so i would never
    // advance and the loop would not end.
    keyWords.filter { it.isNotEmpty() }.forEach { kw ->
        var i = url.indexOf(kw)
        // Example: url "a/video/video" with kw "video" matches at 2. The next search starts from 7
        // and finds 8, then from 13 it returns -1, marking characters 2..6 and 8..12.
        while (i >= 0) {
            for (j in i until i + kw.length) marks[j] = true
            // The search resumes after the match's end, so a keyword never overlaps itself: "aa"
            // in "aaa" marks only 0..1. Matching is case-sensitive.
            i = url.indexOf(kw, i + kw.length)
        }
    }
    val text = buildAnnotatedString {
        // Characters are appended one by one, with each marked character wrapped in a red span.
        url.forEachIndexed { i, c ->
            if (marks[i]) withStyle(SpanStyle(color = Color.Red)) { append(c) } else append(c)
        }
    }
    Text(text, fontSize = 12.sp)
}

/**
 * Dialog for an ignore rule: space-separated keywords, all of which a link's URL must contain to
 * be ignored. With [role] it edits that rule (replaces it), else it adds a new one; [url] fills
 * the field for a new rule.
 */
@Composable
fun AddIgnore(isShow: MutableState<Boolean>, dialogTitle: String, role: RadarIgnoreRole?, url: String = "") {
    // This returns before remember, so the text state is dropped when the dialog closes and
    // re-seeded from role or url on the next open.
    if (!isShow.value) return
    // Editing starts from the rule's keywords joined by spaces; adding starts from url, which is
    // empty by default.
    val text = remember { mutableStateOf(role?.keyWords?.joinToString(" ") ?: url) }
    // Confirm re-splits the text on spaces and newlines, drops blanks and collapses duplicates, so
    // "cdn  ads\nads" becomes {cdn, ads}. Confirm is disabled while that set is empty. When
    // editing, the old rule is removed before the new set is added, so the edit replaces the rule
    // rather than adding a second one. Dismiss and cancel only hide the dialog and write nothing.
    AlertDialog(
        onDismissRequest = { isShow.value = false },
        title = { Text(dialogTitle) },
        text = {
            Column {
                Text(LangState.getString(R.string.radar_ignore_keywords_warning), fontSize = 12.sp)
                // The field takes any text; only the parse on confirm shapes it into keywords.
                OutlinedTextField(value = text.value, onValueChange = { text.value = it })
            }
        },
        confirmButton = {
            val keyWords = text.value.split(' ', '\n').map { it.trim() }.filter { it.isNotEmpty() }.toSet()
            Button(enabled = keyWords.isNotEmpty(), onClick = {
                if (role != null) RadarIgnore.removeIgnoreKeyWords(role)
                RadarIgnore.addIgnoreKeyWords(keyWords)
                isShow.value = false
            }) { Text(LangState.getString(R.string.confirm)) }
        },
        dismissButton = {
            TextButton(onClick = { isShow.value = false }) { Text(LangState.getString(R.string.cancel)) }
        }
    )
}
