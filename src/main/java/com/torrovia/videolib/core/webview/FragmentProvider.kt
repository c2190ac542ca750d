/*
 * Exposes a held Fragment as a function returning that same instance.
 */
package com.torrovia.videolib.core.webview

import androidx.fragment.app.Fragment

private class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
