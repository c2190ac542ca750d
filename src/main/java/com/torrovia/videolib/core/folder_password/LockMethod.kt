/*
 * Maps each lock method to the string kept in preferences. fromPref("custom") gives PIN; null or
 * unknown strings give NONE.
 */
package com.torrovia.videolib.core.folder_password

/** How locked folders (and, when asked, the app start) are verified. Stored in pref setting_verify_method. */
enum class LockMethod(val prefValue: String) {
    NONE("no"), PIN("custom"), BIOMETRIC("system");

    companion object {
        fun fromPref(value: String?): LockMethod = entries.firstOrNull { it.prefValue == value } ?: NONE
    }
}
