/*
 * Builds a feedback mail and launches it from the application context.
 */
package com.torrovia.videolib.kit

import android.content.Intent
import android.net.Uri
import com.torrovia.video.MyApp
import com.torrovia.video.R
import com.torrovia.videolib.RR

object EmailKit {

    /**
     * Opens the user's mail app with a mail to the developer address, [subject] and [data] filled in.
     */
    fun sendFeedback(data: String, subject: String) {
        val context = MyApp.applicationContext()
        // ACTION_SENDTO with a mailto: uri offers only mail apps; the address goes in EXTRA_EMAIL.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf(context.getString(R.string.developer_email_address)))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, data)
            // Needed because the application context is not an activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // With no mail app installed the start throws; the error is only logged and nothing is
        // shown to the user.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            RR.e("sendFeedback:${e.message}")
        }
    }
}
