/*
 * Calculator-style keypad screen in Compose, used either to enter values or to set a password
 * depending on the mode passed in. CalUi places CalBox inside a Scaffold and hands it the
 * scaffold's padding. CalBox clears the shared CalcData fields once when it enters composition,
 * then measures its own box to pick one square cell size. That cell size scales everything below
 * it: a message line, the value line and five rows of four keys. Every key press goes through a
 * single callback that sends the key label to CalcData, choosing the handler from the mode.
 */
package com.torrovia.cal

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState

/**
 * Entry composable with no parameters, so CalBox always gets its default mode here.
 */
@Composable
fun CalUi( ) {
    Scaffold {  paddingValues -> CalBox( paddingValues )}
}

/**
 * The default mode is Lock; only SET_PASSWORD changes the prompt text and the click handler.
 */
@Composable
fun CalBox(
    paddingValues: PaddingValues,
    mode:CalcUiMode=CalcUiMode.Lock
) {
    // Both measured sizes start at 0.dp, so until the first positioning pass the column and keys
    // are laid out with zero width.
    val widthDp= remember { mutableStateOf(0.dp ) }
    val heightDp= remember { mutableStateOf(0.dp) }
    val context = LocalContext.current
    val cellSize =  remember { mutableStateOf<Dp>(0.dp) }


    // The Unit key makes this reset run only when CalBox enters composition, not on each
    // recomposition, so leftover input, errors and the first password entry from earlier use are
    // cleared.
    LaunchedEffect(Unit)  {
        CalcData.calValue = ""
        CalcData.isFormatErr = false
        CalcData.confirmPwd=false
        CalcData.setPwd1=""
        CalcData.errInfo=""
        // Only password-setting mode shows a prompt in the message line; the other modes start
        // with it blank.
        if (mode == CalcUiMode.SET_PASSWORD){
            CalcData.text1Value =  LangState.getString(  R.string.enter_4_digit_password )
        }else{
            CalcData.text1Value=""
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .background(Color.Black)
            .onGloballyPositioned { coordinates ->
                widthDp.value = pxToDp( context, coordinates.size.width.toInt() )
                heightDp.value = pxToDp( context, coordinates.size.height.toInt() )
                // 7 rows tall, 4 columns wide: take the smaller cell that fits both
                val size1  = heightDp.value/7f
                val size2 = widthDp.value/4f
                cellSize.value = (if (size1 > size2) { size2 } else { size1 })
            }
    ){
        // Fixing the width to four cells keeps each key row exactly as wide as the column, centred
        // in the black box.
        Column(
            modifier = Modifier
                .width(cellSize.value * 4)
                .align(Alignment.Center)
            ,verticalArrangement = Arrangement.Top
            ,horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.weight(1f))
            val scrollState2 = rememberScrollState()
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(cellSize.value * 0.5f)
                    .horizontalScroll(scrollState2)
                ,verticalAlignment = Alignment.Top
                ,horizontalArrangement = Arrangement.End
            ) {
                // Keyed on calValue, so this scroll also runs when the value changes, not only
                // when the message does; scrolling to maxValue keeps the line's end in view.
                LaunchedEffect( CalcData.calValue ) { scrollState2.scrollTo(scrollState2.maxValue) }
                Text(
                    text = CalcData.errInfo.ifEmpty { CalcData.text1Value } ,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(cellSize.value* 0.5f)
                    ,color = if (CalcData.errInfo.isEmpty()) Color.Gray else Color.Red,fontSize = (cellSize.value.value * 0.3).sp
                    ,textAlign= TextAlign.End
                    ,maxLines = 1
                )
            }

            val scrollState = rememberScrollState()
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(cellSize.value  )
                    .horizontalScroll(scrollState)
                ,verticalAlignment = Alignment.Top
                ,horizontalArrangement= Arrangement.End
            ) {
                // Scrolls to the far end after each change, so the most recent input stays visible
                // when the expression is wider than the row.
                LaunchedEffect( CalcData.calValue ) { scrollState.scrollTo(scrollState.maxValue) }
                Text(
                    text = CalcData.calValue ,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(cellSize.value)
                    ,color = if (CalcData.isFormatErr) Color.Red else Color.White,fontSize = (cellSize.value.value * 0.6).sp
                    ,textAlign= TextAlign.End
                    ,maxLines = 1
                )
            }

            // Every key label passes through here; password setting uses its own handler, and any
            // other mode goes to onClick with the mode passed along.
            val onClick: (String) -> Unit  = { str->
                if (mode == CalcUiMode.SET_PASSWORD ){
                    CalcData.onClickForSetPassword(str)
                }else{
                    CalcData.onClick(str,mode )
                }
            }
            // One modifier is shared by all twenty keys: a 90 dp cell gets about 5.9 dp of inner
            // padding on each side.
            val modifier: Modifier = Modifier
                                    .size(cellSize.value)
                                    .padding( cellSize.value * 0.066f  )

            // Five rows of four keys; the label string is what onClick receives, including "C",
            // "DEL" and the ÷ and × signs.
            Row(verticalAlignment = Alignment.Top,  horizontalArrangement = Arrangement.Start) {
                Number(modifier, "C",      cellSize.value, onClick)
                Number(modifier, "(",   cellSize.value, onClick)
                Number(modifier, ")",      cellSize.value, onClick)
                Number(modifier, "÷",  cellSize.value, onClick)
            }
            Row(verticalAlignment = Alignment.Top,  horizontalArrangement = Arrangement.Start) {
                Number(modifier, "7",      cellSize.value, onClick)
                Number(modifier, "8",      cellSize.value, onClick)
                Number(modifier, "9",      cellSize.value, onClick)
                Number(modifier, "×",  cellSize.value, onClick)
            }
            Row(verticalAlignment = Alignment.Top,  horizontalArrangement = Arrangement.Start) {
                Number(modifier, "4",      cellSize.value, onClick)
                Number(modifier, "5",      cellSize.value, onClick)
                Number(modifier, "6",      cellSize.value, onClick)
                Number(modifier, "-",     cellSize.value, onClick)
            }
            Row(verticalAlignment = Alignment.Top,  horizontalArrangement = Arrangement.Start) {
                Number(modifier, "1",      cellSize.value, onClick)
                Number(modifier, "2",      cellSize.value, onClick)
                Number(modifier, "3",      cellSize.value, onClick)
                Number(modifier, "+",     cellSize.value, onClick)
            }
            Row(verticalAlignment = Alignment.Top,  horizontalArrangement = Arrangement.Start) {
                Number(modifier, "0",      cellSize.value, onClick)
                Number(modifier, ".",      cellSize.value, onClick)
                Number(modifier, "DEL",    cellSize.value, onClick)
                Number(modifier, "=",    cellSize.value, onClick)
            }
        }

    }

}


/**
 * Divides pixels by the display density, for example 1080 px at density 2.75 gives about 392.7 dp.
 */
fun pxToDp(context: Context, px: Int): Dp {
    val density = context.resources.displayMetrics.density
    return (px / density).dp
}
