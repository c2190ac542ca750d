/*
 * Drives OkUrl's redirect handling against a local server with the chain /a to /b to /c and a
 * /loop route, following each Location by hand with automatic redirects off. isRedirect returns
 * the next URL or null, and later steps run on copies made by copyOkUrl, yet the start OkUrl ends
 * up holding the whole chain and its final real URL.
 */
package com.torrovia.videolib.httpkit

import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class OkUrlRedirectTest {

    @Test fun redirectChainIsRecordedAndLoopsEnd() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Each route answers with the given code, an optional Location header and no body.
        fun route(path: String, code: Int, location: String?) = server.createContext(path) {
            location?.let { l -> it.responseHeaders.add("Location", l) }
            it.sendResponseHeaders(code, -1)
            it.close()
        }
        route("/a", 302, "/b")
        // A relative Location; against /b it resolves to /c.
        route("/b", 301, "c")
        route("/c", 200, null)
        route("/loop", 302, "/a")
        server.start()
        try {
            val host = "http://127.0.0.1:${server.address.port}"
            // Automatic redirects are off so that isRedirect sees each 3xx response itself.
            fun open(u: OkUrl) = (URL(u.url).openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false }
            val start = OkUrl("$host/a", isRecordRedirect = true)
            var cur = start
            while (true) {
                // The loop ends when isRedirect returns null, here at the 200 from /c.
                val next = cur.option.isRedirect(open(cur), cur) ?: break
                cur = cur.copyOkUrl(next)
            }
            assertEquals("$host/c", cur.url)
            assertEquals(listOf("$host/a", "$host/b", "$host/c"), start.redirectRecordList)
            assertEquals("$host/c", start.realUrl)
            // /loop leads back to /a, which this chain has seen
            val loop = cur.copyOkUrl("$host/loop")
            assertNull(loop.option.isRedirect(open(loop), loop))
        } finally {
            server.stop(0)
        }
    }
}
