// Stand-in for the wallhaven.cc API (https://wallhaven.cc/api/v1) that WallState queries: a tiny HTTP/1.1 server on
// 127.0.0.1 (plain java.net.ServerSocket) serving the pictures of one folder. Each picture is a wallpaper whose id is
// its file name less the extension; the words of the id (split on '-' and '_') are its tags.
//   GET /api/v1/search?q=<words>   {"data":[{id, path, thumbs:{original}, dimension_x, dimension_y, file_size,
//                                   file_type}], "meta":{...}}: the pictures with a tag among the words (all for no q)
//   GET /api/v1/w/<id>             {"data":{...same fields...}} or 404
//   GET /full/<file>, /thumb/<file> the picture itself (a "Range: bytes=a-b" request gets 206)
// Point the app at it with WallState.apiHost = "http://127.0.0.1:<port>" (or -Dwall.api.host=...).
package cc.wallhaven

import android.graphics.BitmapFactory
import java.io.BufferedInputStream
import java.io.File
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

class WallhavenStandIn(private val folder: File, port: Int = 0) {
    private val server = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
    val port: Int get() = server.localPort
    val host: String get() = "http://127.0.0.1:$port"

    fun start(): WallhavenStandIn {
        thread(isDaemon = true, name = "wallhaven-stand-in") {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                thread(isDaemon = true) { socket.use { serve(it) } }
            }
        }
        return this
    }

    fun stop() = server.close()

    private fun pictures(): List<File> = (folder.listFiles() ?: emptyArray())
        .filter { it.isFile && it.extension.lowercase() in setOf("jpg", "jpeg", "png") }.sortedBy { it.name }

    private fun tags(f: File) = f.nameWithoutExtension.lowercase().split('-', '_').toSet()

    private fun item(f: File): JSONObject {
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(f.absolutePath, size)
        return JSONObject()
            .put("id", f.nameWithoutExtension)
            .put("path", "$host/full/${f.name}")
            .put("thumbs", JSONObject().put("original", "$host/thumb/${f.name}"))
            .put("dimension_x", size.outWidth)
            .put("dimension_y", size.outHeight)
            .put("file_size", f.length())
            .put("file_type", if (f.extension.lowercase() == "png") "image/png" else "image/jpeg")
    }

    private fun serve(socket: Socket) {
        val input = BufferedInputStream(socket.getInputStream())
        val lines = generateSequence { readLine(input) }.takeWhile { it.isNotEmpty() }.toList()
        val parts = lines.firstOrNull()?.split(" ") ?: return
        val target = parts.getOrElse(1) { "/" }
        val path = target.substringBefore('?')
        val query = target.substringAfter('?', "").split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val range = lines.firstOrNull { it.lowercase().startsWith("range:") }?.substringAfter('=')
        val out = socket.getOutputStream()
        when {
            path == "/api/v1/search" -> {
                // Only q is read, and page, sorting, purity, categories and an API key are
                // ignored; the wallhaven API applies each of them.
                val words = (query["q"] ?: "").lowercase().split(' ', '+').filter { it.isNotBlank() }.toSet()
                val hits = pictures().filter { words.isEmpty() || tags(it).any { t -> t in words } }
                val json = JSONObject().put("data", JSONArray(hits.map { item(it) }))
                    .put("meta", JSONObject().put("current_page", 1).put("last_page", 1).put("total", hits.size))
                respond(out, 200, "application/json", json.toString().toByteArray())
            }
            path.startsWith("/api/v1/w/") -> {
                val f = pictures().firstOrNull { it.nameWithoutExtension == path.removePrefix("/api/v1/w/") }
                if (f == null) respond(out, 404, "application/json", """{"error":"Nothing here"}""".toByteArray())
                else respond(out, 200, "application/json", JSONObject().put("data", item(f)).toString().toByteArray())
            }
            path.startsWith("/full/") || path.startsWith("/thumb/") -> {
                val f = pictures().firstOrNull { it.name == path.substringAfterLast('/') }
                if (f == null) respond(out, 404, "text/plain", "not found".toByteArray())
                else {
                    val bytes = f.readBytes()
                    val type = if (f.extension.lowercase() == "png") "image/png" else "image/jpeg"
                    val from = range?.substringBefore('-')?.toIntOrNull()
                    if (from == null || from >= bytes.size) respond(out, 200, type, bytes)
                    else {
                        val to = (range.substringAfter('-').toIntOrNull() ?: (bytes.size - 1)).coerceAtMost(bytes.size - 1)
                        respond(out, 206, type, bytes.copyOfRange(from, to + 1), "Content-Range: bytes $from-$to/${bytes.size}\r\n")
                    }
                }
            }
            else -> respond(out, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun readLine(input: BufferedInputStream): String? {
        val sb = StringBuilder()
        while (true) {
            val c = input.read()
            if (c == -1) return if (sb.isEmpty()) null else sb.toString()
            if (c == '\n'.code) return sb.toString().trimEnd('\r')
            sb.append(c.toChar())
        }
    }

    private fun respond(out: OutputStream, code: Int, type: String, body: ByteArray, extra: String = "") {
        val reason = mapOf(200 to "OK", 206 to "Partial Content", 404 to "Not Found")[code]
        out.write(("HTTP/1.1 $code $reason\r\nContent-Type: $type\r\nContent-Length: ${body.size}\r\n" +
                "Accept-Ranges: bytes\r\n${extra}Connection: close\r\n\r\n").toByteArray())
        out.write(body)
        out.flush()
    }
}
