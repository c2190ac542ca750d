/*
 * Lists the radar's ignore rules from RadarIgnore.ignoreKeyWords, one card per rule, and offers
 * two actions. The "+" action opens the AddIgnore dialog to create a new rule. Tapping or
 * long-pressing a card opens that rule's RadarIgnoreItemMenu. The add dialog's visibility lives in
 * isShowAdd, while each card keeps its own remembered menu flag.
 */
package com.torrovia.videolib.components.radar.ignore

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.webview.hidewebview.RadarIgnore

/**
 * The radar's ignore rules: one card per rule (its keywords); a tap opens the rule's menu (delete,
 * edit), "+" adds a rule.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun RadarIgnorePage(onBack: () -> Unit) {
    // This flag is shared with AddIgnore, which reads it to decide whether to draw and clears it
    // on confirm, cancel or dismiss.
    val isShowAdd = remember { mutableStateOf(false) }
    // Composed outside the Scaffold, but it draws nothing while the flag is false. The null role
    // means confirming always adds a new rule and never replaces one.
    AddIgnore(isShowAdd, LangState.getString(R.string.ignore_rules), null)
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(LangState.getString(R.string.ignore_rules)) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
                },
                actions = {
                    IconButton(onClick = { isShowAdd.value = true }) { Icon(Icons.Filled.Add, null) }
                }
            )
        }
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding).padding(horizontal = 8.dp)) {
            // A single unkeyed header item shows the keyword warning above the rule cards.
            item {
                Text(LangState.getString(R.string.radar_ignore_keywords_warning), fontSize = 12.sp)
                Spacer(Modifier.height(8.dp))
            }
            // Keyed by rule id, so each card's remembered menu flag follows its rule when rules
            // are added or removed. Lazy list keys must be unique, so rule ids must not repeat.
            items(RadarIgnore.ignoreKeyWords, key = { it.id }) { role ->
                val isShowMenu = remember { mutableStateOf(false) }
                // The card and its menu share one Box, so the menu is composed next to the card it
                // belongs to.
                Box {
                    // A tap and a long press both open the same menu.
                    Card(
                        Modifier
                            .fillMaxWidth()
                            .combinedClickable(onLongClick = { isShowMenu.value = true }) { isShowMenu.value = true }
                    ) {
                        // The keywords are joined by single spaces, the same form AddIgnore splits
                        // back apart when a rule is edited.
                        Text(role.keyWords.joinToString(" "), Modifier.padding(12.dp))
                    }
                    // The menu reads and clears the same isShowMenu flag the card sets.
                    RadarIgnoreItemMenu(isShowMenu, role)
                }
                // Vertical gap between rule cards.
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}
