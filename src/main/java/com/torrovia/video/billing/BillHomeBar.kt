/*
 * Draws the premium card on the home screen. A tap anywhere on the card only sets
 * BillingState.showBillingAlert; a BillingAll composed elsewhere shows the dialog. The two text
 * lines switch between purchase and active wording by reading isPremium. Both are drawn in the
 * animated colour the caller passes in.
 */
package com.torrovia.video.billing

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState

/**
 * Home card: "go premium" for non-members (opens the purchase dialog), "premium active" for members.
 */
@Composable
fun BillHomeBar(cardBgColor: Color, colorAni: State<Color>) {
    // Read during composition, so the card flips to the active texts as soon as the store confirms
    // a purchase.
    val isPremium = BillingState.isPremium.value
    Row(
        Modifier.padding(12.dp).fillMaxWidth()
            .background(cardBgColor, RoundedCornerShape(5.dp))
            .clickable { BillingState.showBillingAlert = true }
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Unspecified tint keeps the drawable's own colours instead of the content colour.
        Icon(ImageVector.vectorResource(R.drawable.premium), null, Modifier.size(32.dp), tint = Color.Unspecified)
        Spacer(Modifier.width(8.dp))
        Column {
            Text(
                LangState.getString(if (isPremium) R.string.premium_lifetime_access else R.string.premium_lifetime_version),
                color = colorAni.value, fontSize = 14.sp, fontWeight = FontWeight.Bold
            )
            Text(
                LangState.getString(if (isPremium) R.string.premium_active_description else R.string.unlock_all_features),
                color = colorAni.value, fontSize = 12.sp
            )
        }
    }
}
