/*
 * Formatting and conversion helpers: dp/px conversion through the display density, plus date,
 * percent, duration, file-size and bitrate strings, and zero-fallback helpers. The percent and
 * bitrate strings go through keepNumberDotToStr, which rounds HALF_UP to two decimals.
 */
package com.torrovia.videolib.ext

import android.content.Context
import androidx.compose.runtime.Composable
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal fun Int.dpToPx(context: Context): Float {
    return (this * context.resources.displayMetrics.density)
}

/**
 * px→dp（返回Int）
 */
internal fun Int.pxToDp(context: Context): Int {
    // Truncates toward zero, so 5px at density 3 gives 1.
    return (this / context.resources.displayMetrics.density).toInt()
}

fun Int.pxToDpFloat(context: Context):Float{
    return (this / context.resources.displayMetrics.density)
}

internal fun Float.dpToPx(context: Context): Float {
    return this * context.resources.displayMetrics.density
}

/**
 * px→dp（返回Float）
 */
internal fun Float.pxToDp(context: Context): Float {
    return (this / context.resources.displayMetrics.density)
}

fun Long.toDateString(pattern:String = "yyyy-MM-dd HH:mm:ss"): String {
    val date = Date(this)
    // A new formatter is built on each call and uses the device's default locale.
    val format = SimpleDateFormat(pattern, Locale.getDefault())
    return format.format(date)
}

fun Float.toPercentStr(): String{
    val value = this * 100
    // 0.5f becomes 50.0 and prints as 50.00%.
    return "${value.keepNumberDotToStr()}%"
}

fun Float.toPercentIntStr(): String{
    val value = this * 100
    return "${value.toInt()}%"
}

fun Float.keepNumberDotToStr(dotNum:Int = 2):String{
    val bigNum = BigDecimal(this.toDouble())
    // setScale pads as well as rounds, so 3f gives 3.00.
    val newNum = bigNum.setScale(dotNum, RoundingMode.HALF_UP)
    return newNum.toPlainString()
}

fun Long.toVideoDurationStr():String{
    // Input is in seconds: 3725 gives 01:02:05, and 125 gives 02:05 because a zero hour is
    // dropped.
    var h = (this / 3600).toString()
    var m = ((this % 3600) / 60).toString()
    var s = (this % 60).toString()
    if(h.length==1) h= "0${h}"
    if(m.length==1) m= "0${m}"
    if(s.length==1) s= "0${s}"
    return if(h == "00") "$m:$s" else "$h:$m:$s"
}

fun Long.toFileSizeStr(): String {
    val kb: BigDecimal
    val mb: BigDecimal
    val gb: BigDecimal
    val double = this.toDouble()
    // Bytes print as a Double, so 500 gives 500.0B.
    if (double < 1024) {
        return "${double.toString()}B"
    }

    // Each tier divides the previous tier's truncated value and cuts it to two decimals with DOWN;
    // 1536 gives 1.5KB.
    kb = BigDecimal(double / 1024).setScale(2, RoundingMode.DOWN)
    if (kb.toDouble() < 1024) {
        return "${kb.toDouble().toString()}KB"
    }

    mb = BigDecimal(kb.toDouble() / 1024).setScale(2, RoundingMode.DOWN)
    if (mb.toDouble() < 1024) {
        return "${mb.toDouble().toString()}MB";
    }

    gb =  BigDecimal(mb.toDouble() / 1024).setScale(2, RoundingMode.DOWN)
    return "${gb.toDouble().toString()}GB"
}

fun Long.toFileSizeIntStr(): String {
    val kb: Double
    val mb: Double
    val gb: Double
    val double = this.toDouble()
    if (double < 1024) {
        return "${double.toString()}B"
    }

    // Whole units are truncated with toInt, so 1536 gives 1KB.
    kb = double / 1024
    if (kb < 1024) {
        return "${kb.toInt().toString()}KB"
    }

    mb = kb / 1024
    if (mb < 1024) {
        return "${mb.toInt().toString()}MB";
    }

    gb =  mb / 1024
    return "${gb.toInt().toString()}GB"
}

fun Int.bitrateToKbs():String{
    // Divides by 1000, so 128500 gives 128.50kbs.
    return "${(this / 1000f).keepNumberDotToStr()}kbs"
}

/**
 * Lazy fallback: defaultValue runs only when the value is exactly zero.
 */
fun Int.ifZero(defaultValue:() -> Int):Int {
    return if (this == 0) {
        defaultValue()
    } else {
        this
    }
}

fun Long.ifZero(defaultValue:() -> Long):Long{
    return if (this == 0L) {
        defaultValue()
    } else {
        this
    }
}

fun Float.ifZero(defaultValue:() -> Float):Float{
    return if (this == 0f) {
        defaultValue()
    } else {
        this
    }
}

/**
 * Composable guard that emits action only for a non-zero value.
 */
@Composable
fun Long.IfNotZero(action: @Composable (Long) -> Unit) {
    if (this != 0L) {
        action(this)
    }
}
