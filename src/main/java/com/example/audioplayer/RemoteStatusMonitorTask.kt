/*
 * Performs one poll step by asking DialogUtils for the status of code, passing a callback that
 * holds this task so it can repost itself.
 */
package com.example.audioplayer

import android.content.Context
import android.content.SharedPreferences

class RemoteStatusMonitorTask(
    private val context: Context,
    private val code: String,
    private val prefs: SharedPreferences
) : Runnable {
    
    override fun run() {
        DialogUtils.checkRemoteStatus(context, code, RemoteStatusMonitorCallback(
            prefs,
            this
        ))
    }
}
