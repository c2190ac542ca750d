/*
 * Connects and returns true. Any exception, including a null connection, gives false instead of
 * being thrown.
 */
package com.torrovia.videolib.httpkit

import java.net.HttpURLConnection
import kotlin.jvm.internal.Ref

internal fun tryConnect(connection: Ref.ObjectRef<HttpURLConnection?>): Boolean {
    return try {
        connection.element!!.connect()
        true
    } catch (e: Exception) {
        false
    }
}
