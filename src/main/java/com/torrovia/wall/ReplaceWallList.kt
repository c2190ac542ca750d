/*
 * Clears WallState.wallList and fills it with the given list, returning addAll's result.
 */
package com.torrovia.wall

class ReplaceWallList(private val list:List<WallPaper>) {

    suspend operator fun invoke():Boolean{
        WallState.wallList.clear()
        return WallState.wallList.addAll(list)
    }

}
