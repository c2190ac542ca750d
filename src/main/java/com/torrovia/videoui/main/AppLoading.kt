/*
 * Shows an empty Scaffold as a blank placeholder screen.
 */
package com.torrovia.videoui.main

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable

@Composable
fun AppLoading() {
    Scaffold { }
}
