package com.torrovia.video.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsControllerCompat
import com.torrovia.video.R
import com.torrovia.videolib.components.radar.ignore.AddIgnore
import com.torrovia.videolib.components.radar.ignore.RadarIgnoreItemMenu
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.webview.hidewebview.RadarIgnore
import com.torrovia.videolib.core.webview.hidewebview.RadarIgnoreRole
import com.torrovia.videoui.theme.VDownloadTheme

/**
 * 雷达屏蔽规则：列表、添加、编辑、删除（RadarIgnore 保存到 ignore.txt）
 */
class RadarIgnoreActivity : MyBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val statusBarController = WindowInsetsControllerCompat(window, window.decorView)
        setContent {
            VDownloadTheme(statusBarController) {
                Surface { Main() }
            }
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun Main() {
        val isShowAdd = remember { mutableStateOf(false) }
        AddIgnore(isShowAdd, LangState.getString(R.string.ignore_rules), null)
        Scaffold(topBar = {
            TopAppBar(
                title = { Text(LangState.getString(R.string.ignore_rules)) },
                navigationIcon = {
                    IconButton(onClick = { finish() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "back")
                    }
                },
                actions = {
                    IconButton(onClick = { isShowAdd.value = true }) {
                        Icon(Icons.Default.Add, "add")
                    }
                }
            )
        }) { padding ->
            LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
                item {
                    Text(
                        LangState.getString(R.string.number_of_rules, RadarIgnore.ignoreKeyWords.size.toString()),
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                    )
                }
                items(RadarIgnore.ignoreKeyWords, key = { it.id }) { role ->
                    RoleItem(role)
                }
            }
        }
    }

    @Composable
    private fun RoleItem(role: RadarIgnoreRole) {
        val isShowMenu = remember { mutableStateOf(false) }
        Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
            Row(
                modifier = Modifier.padding(start = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(role.keyWords.joinToString(" "), modifier = Modifier.weight(1f))
                Box {
                    IconButton(onClick = { isShowMenu.value = true }) {
                        Icon(Icons.Default.MoreVert, LangState.getString(R.string.more))
                    }
                    RadarIgnoreItemMenu(isShowMenu, role)
                }
            }
        }
    }
}
