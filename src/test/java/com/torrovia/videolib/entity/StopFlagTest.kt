/*
 * Checks the stored DlStatus codes and how StopFlag derives the allowed download menu actions from
 * its status, stop reason and error reason.
 */
package com.torrovia.videolib.entity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StopFlagTest {
    @Test fun savedStatusCodesKeepFinishedAndDeletedApart() {
        // DownloadEntity.status: 1 finished, -1 deleted; Stop and Downloading are saved too
        assertEquals(1, DlStatus.Complete.intValue)
        assertEquals(-1, DlStatus.Delete.intValue)
        // Every other status avoids 1 and -1, so a stored finished or deleted row cannot be
        // misread.
        DlStatus.entries.filter { it != DlStatus.Complete && it != DlStatus.Delete }
            .forEach { assertTrue(it.intValue != 1 && it.intValue != -1) }
        // Each status survives a round trip through its int value.
        DlStatus.entries.forEach { assertEquals(it, DlStatus.fromIntValue(it.intValue)) }
    }

    @Test fun menuActionsFollowTheStatus() {
        // A new flag allows stopping but not starting.
        val flag = StopFlag()
        assertTrue(flag.canStop.value)
        assertFalse(flag.canStart.value)
        flag.dlStatus = DlStatus.Stop
        flag.stopReason = StopReason.Err
        // Stopped by an error: start is offered and stop is not, yet the link counts as valid
        // until errReason is LINK_ERR.
        assertTrue(flag.canStart.value && !flag.canStop.value)
        assertFalse(flag.isLinkInvalid.value)
        flag.errReason = ErrReason.LINK_ERR
        assertTrue(flag.isLinkInvalid.value)
        flag.dlStatus = DlStatus.Exporting
        // While exporting, neither deleting from downloads nor changing priority is offered.
        assertFalse(flag.canDelFromDownloading.value || flag.canChangePriority.value)
    }
}
