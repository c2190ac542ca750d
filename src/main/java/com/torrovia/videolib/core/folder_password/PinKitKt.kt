/*
 * Renders a PIN entry dialog with a four-slot masked indicator and an on-screen keypad, driven by
 * shared state held on PinKit. PinDialog2 shows the dialog while PinKit.isShowPin.value is true.
 * NumBox measures the width it is given and sizes every key and slot from it. Each key press goes
 * through one callback that edits PinKit.pinText and PinKit.pinErrText. Once a fourth digit is
 * entered, the full PIN is passed to PinKit.onTextFill.
 */
package com.torrovia.videolib.core.folder_password

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.videolib.RR
import com.torrovia.videolib.ext.pxToDp
import com.torrovia.videolib.kit.SysKit

@Composable
fun PinDialog2() {
    // The dialog exists only while this flag is true. Dismissing it by tapping outside or pressing
    // back sets the flag to false. The confirm slot is empty, so the keypad is the only way to
    // enter a PIN.
    if(PinKit.isShowPin.value){
        AlertDialog(
            onDismissRequest = { PinKit.isShowPin.value = false },
            confirmButton = {},
            title = {
                Text(
                    text = PinKit.pinTitle,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
            }, text = {
                Column {
                    // The error line sits above the keypad. Key handling in NumBox clears it on
                    // delete and on each digit that leaves the PIN shorter than four.
                    Text(PinKit.pinErrText, color = MaterialTheme.colorScheme.error)
                    NumBox()
                }
            }
        )
    }
}

@Composable
private fun NumBox() {
    // Both sizes start at 0.dp, so the first frame lays out zero-sized keys. Real sizes arrive
    // only after onGloballyPositioned reports the measured box.
    var width by remember { mutableStateOf(0.dp) }
    var height by remember { mutableStateOf(0.dp) }
    val context = LocalContext.current
    // Delete removes the last character, and dropLast on an empty PIN just returns it empty.
    // Digits are ignored once four are present, so only delete can shorten a full PIN. The error
    // text is not cleared on the fourth digit, so a message set by onTextFill stays visible.
    val onNumClick: (String) -> Unit = { numStr ->
        if (numStr == "DEL") {
            PinKit.pinText = PinKit.pinText.dropLast(1)
            PinKit.pinErrText = ""
        } else {
            if(PinKit.pinText.length<4){
                PinKit.pinText += numStr
                // Four digits entered: hand the PIN over
                if(PinKit.pinText.length==4){
                    PinKit.onTextFill(PinKit.pinText)
                }else PinKit.pinErrText = ""
            }
        }
    }
    Box(Modifier.fillMaxWidth().onGloballyPositioned {
        width = it.size.width.pxToDp(context).dp
        val maxHeight = it.size.height.pxToDp(context).dp
        // Capping the height at the width keeps the keypad no taller than it is wide. For example,
        // a width of 300dp and a maxHeight of 500dp give a height of 300dp.
        height = minOf(width,maxHeight)
        RR.i("width:$width,maxHeight:$maxHeight,height:$height")
    },contentAlignment = Alignment.TopStart) {
        // The height is split into five parts, and each of the four key rows takes one. With width
        // and height both 300dp, each key is 100dp by 60dp and each PIN slot is about 42.9dp.
        val numItemWidth = width/3
        val numItemHeight = height/5
        val pinItemWidth = width/7
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                Modifier
                    .padding(horizontal = 0.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Slot i shows "*" when the PIN is longer than i characters, so digits are never
                // displayed, only how many have been entered.
                InputItem(pinItemWidth, pinItemWidth, if (PinKit.pinText.length>0) "*" else "")
                InputItem(pinItemWidth, pinItemWidth, if (PinKit.pinText.length>1) "*" else "")
                InputItem(pinItemWidth, pinItemWidth, if (PinKit.pinText.length>2) "*" else "")
                InputItem(pinItemWidth, pinItemWidth, if (PinKit.pinText.length>3) "*" else "")
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Keys are laid out like a phone keypad in reverse, with 7-8-9 on top and 1-2-3 on
                // the third row.
                for(i in 7..9){
                    NumItem(numItemWidth, numItemHeight, i.toString(), onNumClick)
                }
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                for(i in 4..6){
                    NumItem(numItemWidth, numItemHeight, i.toString(), onNumClick)
                }
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                for(i in 1..3){
                    NumItem(numItemWidth, numItemHeight, i.toString(), onNumClick)
                }
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The empty label gets no click handler. It acts as a blank spacer that keeps 0 in
                // the middle column.
                NumItem(numItemWidth, numItemHeight, "", onNumClick)
                NumItem(numItemWidth, numItemHeight, "0", onNumClick)
                NumItem(numItemWidth, numItemHeight, "DEL", onNumClick)
            }
        }
    }
}

@Composable
private fun NumItem(
    width: Dp, height: Dp, numStr: String,
    onNumClick: (String) -> Unit,
) {
    val ctx = LocalContext.current
    // The 2dp padding plus a size reduced by 4dp keeps each key's total footprint equal to the
    // width and height passed in. Clipping and clicking are applied only to keys with a label.
    Box(
        modifier = Modifier
            .then(
                if (numStr.isEmpty()) Modifier
                else Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable {
                        // The vibration is triggered before the key reaches the shared callback.
                        SysKit.vibrate(ctx)
                        onNumClick(numStr)
                    },
            )
            .padding(2.dp)
            .width(width - 4.dp)
            .height(height - 4.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The delete key is drawn as an icon, and every other key as text. Both are scaled to half
        // the smaller key dimension; for a 100dp by 60dp key, the digit is 30sp.
        if (numStr == "DEL") {
            Icon(
                Icons.Default.Delete,
                contentDescription = "DEL",
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(minOf(width, height) * 0.5f)
            )
        } else {
            Text(
                text = numStr,
                modifier = Modifier.align(Alignment.Center),
                fontSize = (minOf(width, height) * 0.5f).value.sp
            )
        }
    }
}

@Composable
private fun InputItem(
    width: Dp, height: Dp, numStr: String,
) {
    // Gray marks an empty slot, and the theme primary color marks a filled one. The same color is
    // used for both the border and the asterisk.
    val color =
        if (numStr.isEmpty()) Color.Gray
        else MaterialTheme.colorScheme.primary
    // Unlike NumItem, the 2dp padding is added on top of the given size. Each slot therefore takes
    // width plus 4dp across.
    Box(
        modifier = Modifier
            .padding(2.dp)
            .width(width)
            .height(height)
            .border(2.dp, color, RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = numStr,
            modifier = Modifier.align(Alignment.Center),
            color = color,
            fontSize = (width * 0.5f).value.sp,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * This composable draws a square slot from a single width, with 4dp padding and a thicker 3dp
 * border. Otherwise it uses the same gray-or-primary coloring and half-width text as InputItem.
 */
@Composable
private fun PinItem(
    width: Dp, numStr: String,
) {
    val color =
        if (numStr.isEmpty()) Color.Gray
        else MaterialTheme.colorScheme.primary
    Box(
        modifier = Modifier
            .padding(4.dp)
            .width(width)
            .height(width)
            .border(3.dp, color, RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = numStr,
            modifier = Modifier.align(Alignment.Center),
            color = color,
            fontSize = (width * 0.5f).value.sp,
            textAlign = TextAlign.Center
        )
    }
}
