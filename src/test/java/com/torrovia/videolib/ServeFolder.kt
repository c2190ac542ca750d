/*
 * Provides a local HTTP server over a folder for download tests. It answers plain GETs in full,
 * byte-range GETs with 206, and unknown files with 404.
 */
package com.torrovia.videolib

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

/** Serves the files of [dir] on 127.0.0.1 with their media types and byte ranges; [hits] counts requests by name. */
fun serveFolder(dir: File, hits: MutableMap<String, Int> = ConcurrentHashMap()): HttpServer {
    // Port 0 lets the system pick a free port, which callers read from server.address. Callers
    // stop the server when done.
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { ex ->
        val name = ex.requestURI.path.removePrefix("/")
        // Every request is counted, including those answered with 404.
        hits.merge(name, 1, Int::plus)
        val f = dir.resolve(name)
        if (!f.isFile) { ex.sendResponseHeaders(404, -1); ex.close(); return@createContext }
        val bytes = f.readBytes()
        val type = mapOf("mp4" to "video/mp4", "m3u8" to "application/vnd.apple.mpegurl", "mpd" to "application/dash+xml",
            "ts" to "video/mp2t", "mp3" to "audio/mpeg", "png" to "image/png", "html" to "text/html")[f.extension]
        ex.responseHeaders.add("Content-Type", type ?: "application/octet-stream")
        // Range requests, as downloadAll always sends one; an invalid one gets 416, as from a real server
        val m = Regex("bytes=(\\d+)-(\\d*)").find(ex.requestHeaders.getFirst("Range") ?: "")
        // For example, "bytes=-500" has no start value, so it takes this branch.
        if (m == null && ex.requestHeaders.containsKey("Range")) { ex.sendResponseHeaders(416, -1); ex.close(); return@createContext }
        if (m != null) {
            val start = m.groupValues[1].toInt()
            // An open or oversized end is clipped to the last byte. On a 1000-byte file,
            // "bytes=200-" and "bytes=200-5000" both send bytes 200 to 999 (800 bytes) with
            // Content-Range "bytes 200-999/1000".
            val end = (m.groupValues[2].toIntOrNull() ?: (bytes.size - 1)).coerceAtMost(bytes.size - 1)
            ex.responseHeaders.add("Content-Range", "bytes $start-$end/${bytes.size}")
            ex.sendResponseHeaders(206, (end - start + 1).toLong())
            ex.responseBody.write(bytes, start, end - start + 1)
        } else {
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.write(bytes)
        }
        ex.close()
    }
    return server.apply { start() }
}
