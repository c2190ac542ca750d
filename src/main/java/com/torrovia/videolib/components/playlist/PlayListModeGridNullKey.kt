package com.torrovia.videolib.components.playlist

/**
 * Returns null for any input and never looks at its argument.
 */
object PlayListModeGridNullKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        return null // Default content type: none.
    }
}
