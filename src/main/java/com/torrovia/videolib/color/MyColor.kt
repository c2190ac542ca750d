/*
 * Shared base colors, each fully opaque ARGB, for success, warning, failure, media kinds, folders
 * and links.
 */
package com.torrovia.videolib.color

import androidx.compose.ui.graphics.Color

//统一基准色
val colorSuccess = Color(0xFF00A177)
val colorWarn = Color(0xFFDE9616)
val colorMp4 = Color(0xFFF04F00)
val ColorM3u8 = Color(0xFFC93EC6)
val colorFail = Color(0xFFFD0522)
val colorFolder = Color(0xFFE8AD16)
val colorLink = Color(0xFF4A86E8)
