/*
 * Returns its Boolean argument unchanged and has no other effect.
 */
package com.torrovia.videolib.core

fun echoFlag(flag: Boolean): Boolean {
    return flag
}
