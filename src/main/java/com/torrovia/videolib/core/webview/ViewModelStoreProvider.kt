/*
 * Returns the ViewModelStore of a lazily resolved owner, which is resolved on the first invoke and
 * reused after that.
 */
package com.torrovia.videolib.core.webview

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelStoreProvider(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    override fun invoke() = ownerDelegate.value.viewModelStore
}
