/*
 * Renders one URL's download row inside a card: a status indicator picked from the URL's status,
 * followed by the URL text. A remembered boolean is shared between the text's click handler and
 * ShowTextCanCopy, which receives the same URL. Tapping the text sets that boolean to true.
 */
package com.torrovia.videolib.components.downloadmodal

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.video.R
import com.torrovia.videolib.components.dialog.ShowTextCanCopy
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.OkUrlStatus

@Composable
fun ProgressLink(okUrl: OkUrl) {
    Card(modifier = Modifier.padding(2.dp)) {
        Row(
            Modifier.padding(start = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each status gets its own indicator. Progress uses an indeterminate 20dp spinner,
            // while the other states show 24dp icons, some tinted green or red.
            when (okUrl.status) {
                OkUrlStatus.Progress -> CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    strokeWidth = 1.dp
                )

                OkUrlStatus.Wait -> Icon(
                    ImageVector.vectorResource(R.drawable.wait),
                    contentDescription = "wait",
                    modifier = Modifier.size(24.dp)
                )

                OkUrlStatus.Success -> Icon(
                    Icons.Default.CheckCircle,
                    contentDescription = "wait",
                    modifier = Modifier.size(24.dp), tint = Color.Green
                )

                OkUrlStatus.Fail -> Icon(
                    Icons.Default.Clear,
                    contentDescription = "wait",
                    modifier = Modifier.size(24.dp), tint = Color.Red
                )
            }
            // The flag survives recomposition of this row and starts false. Nothing in this
            // function sets it back to false.
            val state = remember { mutableStateOf(false) }
            ShowTextCanCopy(okUrl.url, state)

            // weight(1f) gives the text whatever row width the indicator leaves. Long URLs are cut
            // to four lines and end with an ellipsis.
            Text(
                okUrl.url, modifier = Modifier
                    .weight(1f)
                    .clickable {
                        // Flips the state object that ShowTextCanCopy was given above, so the
                        // click and the copyable-text component work on one value.
                        state.value = true
                    }, fontSize = 12.sp, overflow = TextOverflow.Ellipsis,
                maxLines = 4
            )
        }
    }

}
