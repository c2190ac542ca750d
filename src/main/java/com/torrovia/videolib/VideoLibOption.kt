/*
 * Passes the debug flag to the shared RR logger during setup.
 */
package com.torrovia.videolib

object VideoLibOption{
    fun init(debugMode:Boolean){
        RR.setDebugMode(debugMode)
    }
}
