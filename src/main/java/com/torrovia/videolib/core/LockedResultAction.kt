/*
 * Suspend callable that returns the Boolean it is given unchanged.
 */
package com.torrovia.videolib.core

internal class LockedResultAction {
    suspend operator fun invoke(result: Boolean) = result
}
