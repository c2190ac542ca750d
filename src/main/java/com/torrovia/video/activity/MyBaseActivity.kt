/*
 * Hooks the calculator lock into the lifecycle of every activity that extends this class.
 */
package com.torrovia.video.activity

import androidx.appcompat.app.AppCompatActivity
import com.torrovia.cal.CalcData

/**
 * Base of the app's own activities: tells the calculator lock when the app comes back and when it
 * was left, so it can ask for the password again after CalcData.leaveTimeSec.
 */
open class MyBaseActivity : AppCompatActivity() {

    override fun onResume() {
        super.onResume()
        // Runs after the platform resume, so CalcData sees this activity already resumed.
        CalcData.onAppResume(this)
    }

    override fun onPause() {
        super.onPause()
        // Stamped on every pause, so the next resume reads the time of the latest pause, whichever
        // app activity it came from.
        CalcData.pauseTime = System.currentTimeMillis()
    }
}
