package com.torrovia.videolib.components.browser.searchmode

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.torrovia.video.R
import com.torrovia.videolib.core.webview.SearchState
import com.torrovia.videolib.core.webview.WebViewEngine

/**
 * One saved search keyword: tapping the row searches it, the buttons delete it
 * or copy it into the search input.
 */
@Composable
fun WebViewEngine.KeyWordRow(it: String, kw: String) {
    // Order matters: the outer 4dp padding leaves a gap outside the card, clip comes before
    // background so the fill and ripple get rounded corners, and the 12dp start padding sits
    // inside the clickable so that area still responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp)
            .clip(shape = RoundedCornerShape(8.dp))
            .background(color = CardDefaults.cardColors().containerColor)
            .clickable(onClick = {
                onGo(it)
                setSearchMode(false)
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
        // Weight 1 gives the text all leftover width, keeping both buttons pinned to the end of
        // the row.
        Text(
            text = SearchState.toHighlight(kw, it),
            modifier = Modifier.weight(1f)
        )
        // If the input is empty, no search is rerun after the delete.
        IconButton(onClick = {
            SearchState.deleteSearchKeyWord(it)
            // Refresh the suggestions for the text still in the input
            if (SearchState.inputText.isNotEmpty()) {
                SearchState.searchKeyWord(SearchState.inputText)
            }
        }) { Icon(Icons.Default.Close, "Delete this record") }
        // This scope is cancelled when the row leaves composition, along with anything
        // onValueChange launched in it.
        val coroutineScope = rememberCoroutineScope()
        IconButton(onClick = {
            SearchState.inputText = it
            SearchState.onValueChange(it, coroutineScope)
        }) { Icon(Icons.Default.KeyboardArrowUp, "Input this record") }
    }
}
