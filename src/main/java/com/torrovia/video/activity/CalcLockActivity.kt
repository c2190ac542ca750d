/*
 * Shows the calculator in lock mode in a bare activity and closes itself once CalcData reports the
 * password verified. Other code opens it through start. Back never closes it; the whole task moves
 * to the background instead.
 */
package com.torrovia.video.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.LaunchedEffect
import com.torrovia.cal.CalBox
import com.torrovia.cal.CalcData
import com.torrovia.cal.CalcUiMode
import com.torrovia.videolib.RR

/**
 * The calculator covering the app again after the leave timeout (CalcData.onAppResume); it closes
 * once the password is entered. Not a MyBaseActivity, so showing it is not a leave of the app.
 */
class CalcLockActivity : ComponentActivity() {
    companion object {
        /**
         * Plain start from the given activity, with no extras or flags.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, CalcLockActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RR.i("CalcLockActivity创建")
        // Back must not uncover the app: it leaves to the launcher as a calculator would.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // true moves the task back even when this is not its root activity.
                moveTaskToBack(true)
            }
        })
        setContent {
            CalBox(PaddingValues(), CalcUiMode.Lock)
            // The effect is keyed on CalcData.isVerify and runs again when a recomposition sees a
            // new value. It finishes the activity once that value is true.
            LaunchedEffect(CalcData.isVerify) {
                if (CalcData.isVerify) finish()
            }
        }
    }
}
