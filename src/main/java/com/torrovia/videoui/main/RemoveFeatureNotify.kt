/*
 * Shows a rounded notification card that tells the user some features were removed because of
 * policy. The caller owns `isShow`. Tapping the close icon sets it to false and stores false under
 * the preference key `is_show_remove_feature_notify`. The title and the icon use `contentColor`
 * when it is given, and otherwise the ambient content color.
 */
package com.torrovia.videoui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
fun RemoveFeatureNotifyCard(
    isShow: MutableState<Boolean>,
    contentColor:State<Color>?,
    backgroundColor: Color
) {
    // Padding is applied before the background, which leaves a 12dp margin outside the rounded
    // background. The second padding then adds an 8dp inset inside it.
    Column(
        modifier = Modifier
            .padding(12.dp)
            .fillMaxWidth()
            .background(color = backgroundColor, shape = RoundedCornerShape(5.dp))
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 标题行
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The weight of 1f lets the title take all the row width left over, which pushes the
            // close icon to the right end.
            Text(
                text = LangState.getString(R.string.notification),
                modifier = Modifier.weight(1f),
                color = contentColor?.value ?: LocalContentColor.current,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )

            // With a null content description, accessibility services get no label for this close
            // control.
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null,
                modifier = Modifier
                    .size(20.dp)
                    .align(Alignment.Top)
                    .clickable {
                        // This only changes the shared state, so the card disappears only if the
                        // caller stops composing it when the value is false.
                        isShow.value = false
                        // Saving false under this key keeps the dismissal in the preference store
                        // as well as in the in-memory state.
                        OptionsPref.setBoolean("is_show_remove_feature_notify",false)
                    },
                tint = contentColor?.value ?: LocalContentColor.current
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // The body text is always red and bold and does not use `contentColor`.
        Text(
            text = LangState.getString(R.string.features_removed_due_to_policy),
            color = Color.Red,
            fontWeight = FontWeight.Bold,
        )
    }
}
