/*
 * Shows a scrollable, full-screen preview of a text subtitle file whose path arrives in the
 * launching intent under "file_path". onCreate checks the path before composing anything.
 * SubtitlePreviewLarge then loads the file asynchronously: it first calls detectEncoding to guess
 * the charset from the raw bytes, then decodes at most 4000 lines into a LazyColumn. The list is
 * empty until loading finishes.
 */
package com.torrovia.videolib.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import com.torrovia.videolib.kit.withIo
import com.torrovia.videoui.theme.PrivateVideoDownloaderTheme
import java.io.File
import java.nio.charset.Charset
import org.mozilla.universalchardet.UniversalDetector

class SubsDetailActivity:FragmentActivity() {
    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val path = intent.getStringExtra("file_path")
        // A missing extra or a path to a nonexistent file ends the activity before any content is
        // set, so the composable only ever receives a file that existed at launch.
        if (path == null) {
            finish(); return
        }
        val file = File(path)
        if (!file.exists()) {
            finish(); return
        }
        setContent {
            PrivateVideoDownloaderTheme() {
                Scaffold(
                    topBar = {
                        TopAppBar(
                            title = { Text("大预览") },
                            navigationIcon = {
                                IconButton(onClick = { finish() }) { Icon(Icons.Default.ArrowBack, contentDescription = "返回") }
                            }
                        )
                    }
                ) { innerPadding ->
                    Box(Modifier.padding(innerPadding)) { SubtitlePreviewLarge(file) }
                }
            }
        }
    }

    @Composable
    fun SubtitlePreviewLarge(file: File) {
        // produceState is keyed on file, so passing a different File restarts the load. Until
        // value is assigned, the empty initial list is rendered.
        val lines = produceState(initialValue = emptyList<String>(), file) {
            // Detection and reading run off the main thread, so a large file doesn't freeze the
            // screen.
            val encoding = withIo { detectEncoding(file) }
            file.bufferedReader(encoding).use { reader ->
                val list = withIo { reader.lineSequence().take(4000).toList() }
                value = list
            }
        }.value
        LazyColumn(modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 8.dp)) {
            items(lines) {
                Text(it, fontSize = 14.sp)
            }
        }
    }

    fun detectEncoding(file: File): Charset {
        val buf = ByteArray(4096)
        val det = UniversalDetector(null)
        file.inputStream().use {
            var len: Int
            // Feeding stops at end of stream or as soon as the detector reports it is done, so a
            // file identified early is not read to the end. Each chunk is at most 4096 bytes.
            while (it.read(buf).also { len = it } > 0 && !det.isDone) {
                det.handleData(buf, 0, len)
            }
        }
        det.dataEnd()
        // If the detector reaches no verdict, UTF-8 is used.
        val name = det.detectedCharset ?: "UTF-8"
        det.reset()
        return Charset.forName(name)
    }
}
