/*
 * Marks loading as finished by clearing WallState.isLoading.
 */
package com.torrovia.wall

class LoadingDone {

    suspend operator fun invoke(){

        WallState.isLoading = false

    }

}
