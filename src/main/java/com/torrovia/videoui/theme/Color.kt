/*
 * Defines fixed, fully opaque ARGB theme colors, with Light and Dark pairs for the primary
 * container, secondary and tertiary roles.
 */
package com.torrovia.videoui.theme

import androidx.compose.ui.graphics.Color

val ColorSettingBar = Color(0xffffffff)
val ColorPrimaryContainerLight = Color(0xffEEEEEE)
val ColorPrimary = Color(0xffCC6600)

val ColorSecondaryLight = Color(0xff0066CC)
val ColorTertiaryLight = Color(0xff6600CC)
val ColorSurface = Color(0xffEEEEEE)
val ColorOnSurface = Color(0xff333333)
val ColorOnSurfaceVariant = Color(0xff666666)
val ColorSecondaryContainer = Color(0XffCCCCCC)
/**
 * Aliases ColorOnSurface so both values stay equal.
 */
val ColorOnSecondaryContainer = ColorOnSurface
val ColorPrimaryContainerDark = Color(0xff000000)
val ColorSecondaryDark = Color(0xff0066CC)
val ColorTertiaryDark = Color(0xff6600CC)
