/*
 * Draws a dismissible disclaimer card: a bold heading with a close icon on the same row, then two
 * smaller text blocks, with every string fetched through LangState. Tapping the close icon both
 * clears the caller's isShowDisclaimer state and stores false in OptionsPref under
 * "is_show_disclaimer_on_home". The card never reads isShowDisclaimer itself, so the caller
 * decides whether to show it. Text and icon use contentColorState's value when one is given,
 * otherwise LocalContentColor.
 */
package com.torrovia.videoui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsPref

@Composable
fun DisclaimerCard(
    isShowDisclaimer: MutableState<Boolean>,
    contentColorState: State<Color>?,
    backgroundColor: Color
) {

    // Modifier order matters: the first 12dp padding is a margin outside the rounded background,
    // and the second 8dp pads the content inside it.
    Column(
        Modifier.padding(12.dp).fillMaxWidth()
            .background(backgroundColor, RoundedCornerShape(5.dp))
            .padding(8.dp)
    ) {

        Row(verticalAlignment = Alignment.Top) {
            Text(
                text = LangState.getString(R.string.disclaimer),
                color = contentColorState?.value ?: LocalContentColor.current,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            // The weighted spacer takes all leftover row width, which pushes the close icon to the
            // right edge.
            Spacer(Modifier.weight(1f))
            // The click lambda is remembered per isShowDisclaimer object, so it is not re-created
            // on each recomposition.
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = LangState.getString(R.string.close),
                modifier = Modifier
                    .size(20.dp)
                    .align(Alignment.Top)
                    .clickable(onClick = remember(isShowDisclaimer){
                        {
                            // Recomposes whoever reads this shared state, so the caller can drop
                            // the card at once.
                            isShowDisclaimer.value = false
                            // Persists the dismissal separately from the in-memory state, so both
                            // writes are needed to keep them in sync.
                            OptionsPref.setBoolean("is_show_disclaimer_on_home", false)
                        }
                    }),
                tint = contentColorState?.value ?: LocalContentColor.current
            )
        }

        Spacer(Modifier.height(8.dp))

        Text(
            LangState.getString(R.string.download_disclaimer),
            color = contentColorState?.value ?: LocalContentColor.current,
            fontSize = 12.sp
        )

        // Placed right after the previous text with no spacer between the two paragraphs.
        Text(
            LangState.getString(R.string.user_dl_disclaimer),
            color = contentColorState?.value ?: LocalContentColor.current,
            fontSize = 12.sp
        )

    }
}
