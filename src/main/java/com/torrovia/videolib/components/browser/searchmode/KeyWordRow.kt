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

@OptIn(ExperimentalFoundationApi::class, ExperimentalLayoutApi::class)
@Composable
fun OneRow(moduleNotes: ModuleNotes, keywordClick: (String) -> Unit) {
    // With at most two items per line, the five children wrap into three lines. The keyword and
    // divider share the first line, the notes and delete button the second, and the rotated arrow
    // sits alone on the third.
    FlowRow(
        maxItemsInEachRow = 2,
        verticalArrangement = Arrangement.Center,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 5.dp, bottom = 5.dp, end = 10.dp)
    ) {
        // A fixed 90dp width and two lines at most mean long keywords are cut off rather than
        // widening the column. A tap passes the keyword itself, not the notes, to keywordClick.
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
        // Weight makes the notes fill whatever width the 30dp delete button leaves on its line.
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
            shape = CircleShape,
        ) {
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = "del"
            )
        }
        // rotate comes before size, so the icon is drawn a quarter turn clockwise while the button
        // keeps its 30dp square footprint.
        IconButton(
            onClick = {  },
            modifier = Modifier
                .rotate(90f)
                .size(30.dp)
                .align(Alignment.CenterVertically)
            ,
            shape = CircleShape,
        ) {
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.arrow_outward),
                contentDescription = ""
            )
        }
    }
}
