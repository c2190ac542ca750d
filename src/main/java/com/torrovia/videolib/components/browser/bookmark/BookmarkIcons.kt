/*
 * Thin wrappers that draw the back, edit and close icons with a caller-given content description;
 * the back arrow is the auto-mirrored one, so it flips in right-to-left layouts.
 */
package com.torrovia.videolib.components.browser.bookmark

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun IconBack(desc: String) = Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = desc)

@Composable
fun IconEdit(desc: String) = Icon(Icons.Filled.Edit, contentDescription = desc)

@Composable
fun IconClose(desc: String) = Icon(Icons.Filled.Close, contentDescription = desc)
