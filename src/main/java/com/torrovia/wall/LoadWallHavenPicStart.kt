/*
 * Sets the shared loading flag at the start of a load.
 */
package com.torrovia.wall

private fun loadWallHavenPicStart() {
    WallState.isLoading = true
}
