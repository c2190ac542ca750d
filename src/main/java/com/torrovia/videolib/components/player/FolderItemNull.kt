/*
 * Always returns null, whatever folder it is given.
 */
package com.torrovia.videolib.components.player

import com.torrovia.videolib.data.repository.FolderState

internal object FolderItemNull: Function1<FolderState?, Nothing?> {
    override fun invoke(p1: FolderState?) = null
}
