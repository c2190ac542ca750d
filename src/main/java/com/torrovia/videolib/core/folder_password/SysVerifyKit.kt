/*
 * Runs the platform BiometricPrompt, allowing weak biometrics or the device credential, and maps
 * the outcome to the two callbacks. Below Android 11 it calls onFailure straight away, because
 * this combination of setAllowedAuthenticators needs API 30. Any exception while building or
 * starting the prompt is logged and also reported as failure.
 */
package com.torrovia.videolib.core.folder_password

import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal
import androidx.fragment.app.FragmentActivity
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.LangState

/** The system's own lock (fingerprint, face or the device credential) through the platform BiometricPrompt. */
object SysVerifyKit {
    fun verifyBiometric(activity: FragmentActivity, onFailure: () -> Unit, onSuccess: (Boolean) -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            onFailure()
            return
        }
        try {
            val prompt = BiometricPrompt.Builder(activity)
                .setTitle(LangState.getString(R.string.biometric_verify))
                .setDescription(LangState.getString(R.string.biometric_verify_text))
                .setAllowedAuthenticators(
                    android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_WEAK or
                        android.hardware.biometrics.BiometricManager.Authenticators.DEVICE_CREDENTIAL
                )
                .build()
            // The CancellationSignal is not kept, so this code cannot cancel the prompt. Callbacks
            // run on the main executor, and onSuccess always receives true. A single rejected
            // attempt (onAuthenticationFailed) is not overridden, so the prompt stays open. Only
            // errors, including the user cancelling, reach onFailure.
            prompt.authenticate(CancellationSignal(), activity.mainExecutor,
                object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) {
                        onSuccess(true)
                    }

                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                        RR.i("系统验证失败 $errorCode $errString")
                        onFailure()
                    }
                })
        } catch (e: Exception) {
            RR.e(e.toString())
            onFailure()
        }
    }
}
