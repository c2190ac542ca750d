/*
 * Checks FileKit against fixed inputs: Windows-safe file names, numbered unique files in a folder
 * created on demand, and folder sizes. It also covers splitting names and URLs into base and
 * extension, simple URL encoding and the length of the random string.
 */
package com.torrovia.videolib.kit

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FileKitTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test fun windowsNamesLoseForbiddenCharsTrailingDotsAndDeviceNames() {
        // Each of / : * ? becomes one underscore, so the extension survives.
        assertEquals("a_b_c_d_.mp4", FileKit.sanitizeFileNameWindows("a/b:c*d?.mp4"))
        assertEquals("My video", FileKit.sanitizeFileNameWindows("My video. "))
        // A reserved device name as the base is kept, with a leading underscore added.
        assertEquals("_con.txt", FileKit.sanitizeFileNameWindows("con.txt"))
        // A name made only of dots loses all of them and falls back to a single underscore.
        assertEquals("_", FileKit.sanitizeFileNameWindows(".."))
    }

    @Test fun uniqueFileNumbersTakenNamesAndCreatesTheFolder() {
        val dir = tmp.root.resolve("subs")
        // The subs folder does not exist yet; the call creates it, which is why writing the first
        // file works.
        val first = FileKit.generateUniqueFile(dir, "a.srt")
        assertEquals("a.srt", first.name)
        first.writeText("1")
        FileKit.generateUniqueFile(dir, "a.srt").writeText("2")
        // The first file keeps the plain name and the second took a(1).srt, so the third gets
        // a(2).srt.
        assertEquals("a(2).srt", FileKit.generateUniqueFile(dir, "a.srt").name)
        dir.resolve("noext").writeText("x")
        // A name with no extension gets the number appended at the end.
        assertEquals("noext(1)", FileKit.generateUniqueFile(dir, "noext").name)
        // Three one-byte files, "1", "2" and "x", make 3 bytes.
        assertEquals(3L, FileKit.getFolderTotalFileSize(dir))
    }

    @Test fun extensionsFromNamesAndUrls() {
        assertEquals(Pair("chunk-\$Number\$", "m4s"), FileKit.splitFileName("chunk-\$Number\$.m4s"))
        // A leading dot is not an extension separator, so ".hidden" gives null, just as "video"
        // does.
        assertNull(FileKit.splitFileName(".hidden"))
        assertNull(FileKit.splitFileName("video"))
        // Query and fragment are ignored, so the extension comes from init.m4s.
        assertEquals("m4s", FileKit.getFileExtension("http://127.0.0.1/a/init.m4s?t=1.2#x", "mp4"))
        // A dot in a directory such as v1.0 does not count, so the default mp4 is returned.
        assertEquals("mp4", FileKit.getFileExtension("http://127.0.0.1/v1.0/init", "mp4"))
    }

    @Test fun simpleUrlEncodingKeepsSeparatorsAndEscapes() {
        // The space and é are percent-encoded, é as its UTF-8 bytes %C3%A9, while / ? & = and the
        // existing %2F are kept as they are.
        assertEquals("http://127.0.0.1/a%20b/%C3%A9.mp4?x=1&y=%2F",
            "http://127.0.0.1/a b/é.mp4?x=1&y=%2F".encodeUrlSimple())
        assertEquals(16, generateRandomString().length)
    }
}
