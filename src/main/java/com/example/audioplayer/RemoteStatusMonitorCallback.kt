/*
 * Handles each status check result for the polling loop driven by RemoteStatusMonitorTask. A lost
 * connection clears the stored flag, stops monitoring and runs the registered loss callback. An
 * active connection reposts the same task, so a check runs 15 seconds after each successful one
 * until a check fails or monitoring stops.
 */
package com.example.audioplayer

import android.content.SharedPreferences
import android.util.Log

class RemoteStatusMonitorCallback(
    private val prefs: SharedPreferences,
    private val monitor: RemoteStatusMonitorTask
) : (Boolean) -> Unit {
    override fun invoke(isConnected: Boolean) {
        if (!isConnected) {
            Log.w("RemoteDebug", "Соединение потеряно, останавливаю мониторинг")
            
            prefs.edit().putBoolean("remote_connected", false).apply()
            
            // Stopping clears the callback, so it is taken first.
            val onConnectionLost = DialogUtils.remoteStatusCallback
            DialogUtils.stopRemoteStatusMonitor()
            
            onConnectionLost?.invoke()
        } else {
            Log.d("RemoteDebug", "Соединение активно, продолжаю мониторинг")
            
            // Schedule the next status check
            DialogUtils.remoteStatusHandler?.postDelayed(monitor, 15000)
        }
    }
}
