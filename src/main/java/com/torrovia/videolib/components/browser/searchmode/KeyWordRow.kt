/*
 * Two composables for keyword rows in search mode. OneRow lays out a ModuleNotes entry in a
 * FlowRow: its keyword, a divider, its notes and two icon buttons. Only a tap on the keyword is
 * passed back to the caller. KeyWordRow is an extension on WebViewEngine and draws one
 * search-history record. Tapping the row loads the record through onGo and leaves search mode. The
 * close button deletes the record from SearchState and queries again for the remaining input. The
 * arrow button puts the record into SearchState.inputText and passes it to
 * SearchState.onValueChange. Neither row holds state of its own apart from the coroutine scope
 * that KeyWordRow remembers.
 */
package com.torrovia.videolib.components.browser.searchmode

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.torrovia.video.R
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.draw.clip
import com.torrovia.videolib.core.webview.SearchState
import com.torrovia.videolib.core.webview.WebViewEngine

/**
 * keywordClick receives only moduleNotes.keyword, not the whole entry. The FlowRow allows at most
 * two children on each line.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalLayoutApi::class)
@Composable
fun OneRow(moduleNotes: ModuleNotes, keywordClick: (String) -> Unit) {
    FlowRow(
        maxItemsInEachRow = 2,
        verticalArrangement = Arrangement.Center,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 5.dp, bottom = 5.dp, end = 10.dp)
    ) {
        // The keyword column is fixed at 90dp wide and at most two lines, centred. Only this text
        // is clickable; the rest of the row ignores taps.
        Text(
            text = moduleNotes.keyword, modifier = Modifier
                .clickable { keywordClick(moduleNotes.keyword) }
                .width(90.dp)
                .padding(start = 10.dp, top = 3.dp, bottom = 3.dp, end = 2.dp), maxLines = 2, style = MaterialTheme.typography.labelMedium
            , textAlign = TextAlign.Center
        )
        Divider(
            modifier = Modifier
                .height(20.dp)
                .width(1.dp)
                .align(
                    Alignment.CenterVertically
                ), color = Color.Gray
        )
        // weight(0.8f) gives the notes a share of the width left over on their line after the
        // fixed-size items.
        Text(text = moduleNotes.notes, style = MaterialTheme.typography.labelMedium, modifier = Modifier
            .weight(0.8f)
            .align(
                Alignment.CenterVertically
            )
            .padding(horizontal = 5.dp)
        )

        IconButton(
            onClick = {  },
            modifier = Modifier
                .size(30.dp)
                .align(Alignment.CenterVertically)
            ,
        ) {
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = "del"
            )
        }
        // rotate(90f) comes before size, so the arrow_outward drawable is shown turned a quarter
        // turn clockwise inside the 30dp button.
        IconButton(
            onClick = {  },
            modifier = Modifier
                .rotate(90f)
                .size(30.dp)
                .align(Alignment.CenterVertically)
            ,
        ) {
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.arrow_outward),
                contentDescription = ""
            )
        }
    }
}

/**
 * One saved search keyword: tapping the row searches it, the buttons delete it
 * or copy it into the search input.
 */
@Composable
fun WebViewEngine.KeyWordRow(it: String, kw: String) {
    // The modifiers are applied in order. The 4dp horizontal margin sits outside the clip,
    // background and click area. The start = 12dp padding comes after clickable, so taps on that
    // inset still count. A tap calls onGo with the record first and then sets the engine's
    // searchMode to false.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp)
            .clip(shape = RoundedCornerShape(8.dp))
            .background(color = CardDefaults.cardColors().containerColor)
            .clickable(onClick = {
                onGo(it)
                searchMode = false
            })
            .padding(start = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.history),
            contentDescription = "search history"
        )
        Spacer(modifier = Modifier.width(8.dp))
        // SearchState.toHighlight builds the shown text from the current keyword kw and the
        // record. weight(1f) makes the text take all width not used by the icon, spacer and
        // buttons.
        Text(
            text = SearchState.toHighlight(kw, it),
            modifier = Modifier.weight(1f)
        )
        // The record is deleted before any new query. If the input is empty, no new query is made,
        // so the list is not refreshed here.
        IconButton(onClick = {
            SearchState.deleteSearchKeyWord(it)
            // Refresh the suggestions for the text still in the input
            if (SearchState.inputText.isNotEmpty()) {
                SearchState.searchKeyWord(SearchState.inputText)
            }
        }) { Icon(Icons.Default.Close, "Delete this record") }
        // This scope is tied to the row's place in the composition. Work launched through it is
        // cancelled when the row leaves the screen, for example when the list is rebuilt.
        val coroutineScope = rememberCoroutineScope()
        // inputText is set first. Then the same string and this row's scope go to onValueChange,
        // so the record goes into the input and onValueChange runs on it just as when the user
        // types it.
        IconButton(onClick = {
            SearchState.inputText = it
            SearchState.onValueChange(it, coroutineScope)
        }) { Icon(Icons.Default.KeyboardArrowUp, "Input this record") }
    }
}
