/*
 * Stores the licence in its own preference file, apart from the app's other settings.
 * activateProVersion needs a connected network, sends the key with the device's ANDROID_ID to
 * KeyVerificationApi and waits for its callback. On success it stores the key and expiry, which
 * isProVersion then reads, and deactivateProVersion erases both.
 */
package com.example.audioplayer

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.provider.Settings
import androidx.core.content.edit
import com.example.audioplayer.api.KeyVerificationApi
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Keeps the PRO licence: a key counts only after the licence server has verified it, and only
 * until the expiry date the server gave.
 */
class ProVersionManager(private val context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("pro_version_prefs", Context.MODE_PRIVATE)

    class NoInternetException : Exception("Нет подключения к интернету")

    companion object {
        private const val KEY_LICENSE = "license_key"
        private const val KEY_EXPIRES_AT = "expires_at"
    }

    fun isProVersion(): Boolean {
        if (getLicenseKey() == null) return false
        // 0 means the server gave no expiry date.
        val expiresAt = prefs.getLong(KEY_EXPIRES_AT, 0)
        // An expiry of 0 or any time after now counts as PRO; one in the past does not.
        return expiresAt == 0L || expiresAt > System.currentTimeMillis()
    }

    fun getLicenseKey(): String? = prefs.getString(KEY_LICENSE, null)

    @Throws(NoInternetException::class)
    suspend fun activateProVersion(code: String): Boolean {
        @Suppress("DEPRECATION")
        val network = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // Without a connected network, this throws before any request is made.
        if (network?.isConnected != true) throw NoInternetException()
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        // suspendCoroutine suspends until the callback resumes it with the result pair. The
        // callback must resume only once, since a second resume throws IllegalStateException.
        val (isValid, expiresAt) = suspendCoroutine { continuation ->
            KeyVerificationApi().verifyKey(code, deviceId) { success, _, expirationDate ->
                continuation.resume(success to expirationDate)
            }
        }
        if (isValid) {
            prefs.edit {
                // The key is stored trimmed and upper-cased, e.g. " ab12 " as "AB12", while the
                // server was sent it as typed.
                putString(KEY_LICENSE, code.trim().uppercase())
                putLong(KEY_EXPIRES_AT, expiresAt?.time ?: 0)
            }
        }
        return isValid
    }

    fun deactivateProVersion() {
        // Clearing the whole file removes the key, so isProVersion turns false at once.
        prefs.edit { clear() }
    }
}
