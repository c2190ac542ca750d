/*
 * Parses literal playlists with IndexParser, IndexParserV2 and MasterParser and checks what they
 * extract: segment order, total duration, extension, full URLs against a base, byte ranges, AES
 * keys and init maps for index playlists, and variants and renditions for master ones. Plain unit
 * tests with no Android runtime or network.
 */
package com.torrovia.videolib.core.m3u8.baseparse

import com.torrovia.videolib.core.m3u8.model.XMediaType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class M3u8ParseTest {
    /**
     * The base carries a query string, which URL resolution must drop before joining relative
     * paths.
     */
    private val base = "https://cdn.test/v/720/index.m3u8?tok=1"

    @Test fun indexPlaylistSegmentsRangesKeyAndMap() {
        val text = """
            #EXTM3U
            #EXT-X-TARGETDURATION:4
            #EXT-X-MAP:URI="init.mp4",BYTERANGE="720@0"
            #EXTINF:4.0,
            seg0.ts
            #EXT-X-KEY:METHOD=AES-128,URI="../key.bin",IV=0x0000000000000000000000000000000A
            #EXTINF:3.5,intro
            #EXT-X-BYTERANGE:1000@200
            https://other.test/all.ts
            #EXTINF:2.5,
            #EXT-X-BYTERANGE:500
            https://other.test/all.ts
            #EXT-X-KEY:METHOD=NONE
            #EXTINF:1,
            /abs/seg3.ts
            #EXT-X-ENDLIST
        """.trimIndent()
        val m = IndexParser.parse(text)!!
        assertEquals(text, m.text)
        assertEquals(listOf(0, 1, 2, 3), m.extInfList.map { it.index })
        // Durations add up: 4.0 + 3.5 + 2.5 + 1 = 11 seconds.
        assertEquals(11f, m.durationSec)
        // ts, as the segment file names end.
        assertEquals("ts", m.extensionName)
        val (s0, s1, s2, s3) = m.extInfList
        // A relative segment joins the base's directory, v/720/.
        assertEquals("https://cdn.test/v/720/seg0.ts", s0.getFullUrl(base))
        assertEquals(0L, s0.httpStartRange())
        assertEquals("https://other.test/all.ts", s1.getFullUrl(base))
        // 1000@200 means 1000 bytes from offset 200, so the inclusive end is 200 + 1000 - 1 =
        // 1199.
        assertEquals(200L to 1199L, s1.httpStartRange() to s1.httpEndRange())
        // no offset: goes on after the previous range of the same file
        assertEquals(1200L to 1699L, s2.httpStartRange() to s2.httpEndRange())
        // A path starting with / keeps only the base's scheme and host.
        assertEquals("https://cdn.test/abs/seg3.ts", s3.getFullUrl(base))
        assertNull(s0.xKey)
        // A key covers every segment after it until the next EXT-X-KEY; METHOD=NONE clears it, and
        // only the AES key enters xKeyList.
        assertEquals(s1.xKey, s2.xKey)
        assertNull(s3.xKey)
        val key = m.xKeyList.single()
        assertEquals("AES-128", key.method)
        assertEquals("0x0000000000000000000000000000000A", key.iv)
        // ../ climbs from v/720/ to v/.
        assertEquals("https://cdn.test/v/key.bin", M3u8ParseKit.getFullUrl(base, key.uri))
        val map = m.xMapList.single()
        assertEquals("init.mp4", map.uri)
        // The map's range 720@0 covers bytes 0 to 719.
        assertEquals(0L to 719L, map.httpStartRange() to map.httpEndRange())
    }

    @Test fun indexHeaderRules() {
        val noHeader = "#EXTINF:2,\na.aac\n#EXTINF:2,\nb.aac\n"
        // IndexParser requires the #EXTM3U header; IndexParserV2 accepts the same text without it.
        assertNull(IndexParser.parse(noHeader))
        assertEquals("aac", IndexParserV2.parse(noHeader)!!.extensionName)
        assertNull(IndexParser.parse("<html>not a playlist</html>"))
    }

    @Test fun masterStreamsAndMedia() {
        val text = """
            #EXTM3U
            #EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="aud",NAME="English",LANGUAGE="en",DEFAULT=YES,AUTOSELECT=YES,URI="a/en.m3u8"
            #EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="aud",NAME="Deutsch",LANGUAGE="de",URI="a/de.m3u8"
            #EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID="sub",NAME="English",LANGUAGE="en",FORCED=NO,URI="s/en.m3u8"
            #EXT-X-STREAM-INF:BANDWIDTH=800000,AVERAGE-BANDWIDTH=700000,RESOLUTION=640x360,CODECS="avc1.4d401e,mp4a.40.2",AUDIO="aud",SUBTITLES="sub"
            360/index.m3u8
            #EXT-X-I-FRAME-STREAM-INF:BANDWIDTH=90000,URI="iframe.m3u8"
            #EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720,AUDIO="aud"
            https://cdn.test/v/720/index.m3u8
        """.trimIndent()
        val master = MasterParser.parse(text)!!
        assertEquals(text, master.masterText)
        // Only EXT-X-STREAM-INF entries count as variants, so the I-frame stream is not one of the
        // two.
        val (low, high) = master.xStreamInfList.also { assertEquals(2, it.size) }
        assertEquals("360/index.m3u8", low.uri)
        assertEquals(800000L, low.bandWidth)
        assertEquals(700000L, low.avgBandWidth)
        assertEquals(640 to 360, low.resolution)
        assertEquals("avc1.4d401e,mp4a.40.2", low.codecs)
        assertEquals("aud" to "sub", low.audio to low.subtitles)
        assertEquals(1280 to 720, high.resolution)
        assertNull(high.subtitles)
        // Variant URIs resolve against the master's URL, here its directory v/.
        assertEquals("https://cdn.test/v/360/index.m3u8", M3u8ParseKit.getFullUrl("https://cdn.test/v/master.m3u8", low.uri))
        val media = master.xMediaList
        assertEquals(listOf(XMediaType.AUDIO, XMediaType.AUDIO, XMediaType.SUBTITLES), media.map { it.xMediaType })
        // default is true only where DEFAULT=YES is written.
        assertEquals(listOf(true, false, false), media.map { it.default })
        assertEquals("de", media[1].language)
        assertEquals("s/en.m3u8", media[2].uri)
        // A text with segments and no STREAM-INF is not a master.
        assertNull(MasterParser.parse("#EXTM3U\n#EXTINF:1,\na.ts\n"))
    }
}
