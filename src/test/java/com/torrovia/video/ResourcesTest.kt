/*
 * Checks that resource ids match the resources they name in the merged app. One string id is fixed
 * to a literal value, and colors, drawables and styles are looked up by name. Layout and raw ids
 * from the library modules' R classes must equal the app's own.
 */
package com.torrovia.video

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val ctx get() = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test fun pinnedIdsResolveToTheWrittenResources() {
        assertTrue(ctx is MyApp)
        val r = ctx.resources
        // A change in how ids are assigned makes this fail before any code that stores the id.
        assertEquals(2131951644, R.string.action_maybe_later)
        assertEquals("Maybe later", r.getString(R.string.action_maybe_later))
        assertEquals(R.color.black, r.getIdentifier("black", "color", ctx.packageName))
        assertEquals(R.drawable.add_photo, r.getIdentifier("add_photo", "drawable", ctx.packageName))
        assertEquals(R.style.Theme_VDownloader, r.getIdentifier("Theme.VDownloader", "style", ctx.packageName))
        assertEquals(R.layout.custom_notification, com.torrovia.videolib.R.layout.custom_notification)
        assertEquals(R.raw.ding, com.torrovia.videoui.R.raw.ding)
    }
}
