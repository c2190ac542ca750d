/*
 * Shows the browsing history stored for one domain, with a way to delete all of it.
 * HistoryPageForDomain builds a Scaffold whose top bar is ThisTopBar and whose body hands
 * HistoryState's list for the domain to ThisList. The top bar's delete icon only raises a
 * confirmation through ConfirmCommon. Confirming starts the deletion with ioLaunch and then closes
 * the page.
 */
package com.torrovia.videolib.components.browser.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.components.downloaded.ConfirmCommon
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.webview.HistoryState
import com.torrovia.videolib.kit.ioLaunch

/**
 * 同一个域名的浏览记录
 */
@Composable
fun HistoryPageForDomain(onCloseHistoryPage: () -> Unit, domain: String) {
    // The body is drawn only when getListFor returns a list. On null, the page shows just the top
    // bar.
    Scaffold(
        topBar = { ThisTopBar(onCloseHistoryPage, domain) }
    ) { paddingValues ->
        HistoryState.getListFor(domain)?.also { list ->
            ThisList(
                Modifier.padding(paddingValues),
                list,
                null,
                domain,
                onCloseHistoryPage
            )
        }
    }
}


@Composable
private fun ThisTopBar(onCloseHistoryPage: () -> Unit, domain: String) {
    TopAppBar(
        title = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(text = LangState.getString(R.string.view_history))
                // The domain is capped at one line at 12sp, so a long host cannot push the bar
                // taller.
                Text(text = domain, fontSize = 12.sp, maxLines = 1)
            }
        },
        navigationIcon = {
            IconButton(onClick = { onCloseHistoryPage() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
            }
        },
        actions = {
            val showState = remember { mutableStateOf(false) }
            ConfirmCommon(  // 删除整个域名的浏览记录
                showState,
                LangState.getString(R.string.delete_all),
                LangState.getString(R.string.del),
                {},
                {
                    // The page is closed right after the deletion is launched, in the same
                    // callback.
                    ioLaunch { HistoryState.delDomain(domain) }
                    onCloseHistoryPage()
                },
            )
            IconButton(onClick = { showState.value = true }) {
                // Tapping only sets showState to true, which ConfirmCommon reads. Its cancel
                // callback is empty, so declining leaves the history unchanged.
                Icon(Icons.Filled.Delete, null)
            }
        },
    )
}
