/*
 * A stateless, centered screen for an incognito tab: an icon, a bold title and a lower-emphasis
 * subtitle, with no actions. The caller's padding is applied after fillMaxSize, so the content
 * centers within the space the surrounding bars leave free.
 */
package com.torrovia.videolib.components.browser.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState

/** The home page of an incognito tab. */
@Composable
fun IncognitoModeBody(padding: PaddingValues) {
    // Centered on both axes, so the block sits in the middle of the padded area whatever its size.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // No content description, because the title right below names the mode.
        Icon(
            painter = painterResource(R.drawable.incognito),
            contentDescription = null,
            modifier = Modifier.size(64.dp)
        )
        Spacer(Modifier.height(12.dp))
        Text(LangState.getString(R.string.incognito_mode), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        // onSurfaceVariant gives the subtitle a lower-emphasis color than the title above it.
        Text(
            LangState.getString(R.string.private_secure_safe),
            fontSize = 14.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
