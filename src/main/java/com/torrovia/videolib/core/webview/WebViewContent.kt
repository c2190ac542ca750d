/*
 * Fragment's composable content, which only renders Main.
 */
package com.torrovia.videolib.core.webview

import androidx.compose.runtime.Composable

@Composable
fun WebViewFragment.WebViewContent() {
    Main()
}
