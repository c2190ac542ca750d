/*
 * Holds filled and outlined vector painters for the home, playlist, downloading and downloaded
 * sections, assigned after construction.
 */
package com.torrovia.videolib.components

import androidx.compose.ui.graphics.vector.VectorPainter

class IconPainter {
    /**
     * All eight properties are lateinit, so reading one before it is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var homeFill: VectorPainter
    lateinit var homeOutline: VectorPainter
    lateinit var playlistFill: VectorPainter
    lateinit var playlistOutline: VectorPainter
    lateinit var downloadingFill: VectorPainter
    lateinit var downloadingOutline: VectorPainter
    lateinit var downloadedFill: VectorPainter
    lateinit var downloadedOutline: VectorPainter
}
