/*
 * Turns an owner-producing lambda into a function object that calls it again on every invoke.
 */
package com.torrovia.videolib.core.webview

import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelOwnerProvider(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    override fun invoke() = ownerProducer()
}
