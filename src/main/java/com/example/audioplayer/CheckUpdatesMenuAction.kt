/*
 * Invoking this function object hands the update check to DialogUtils with the held context.
 */
package com.example.audioplayer

import android.content.Context

/**
 * Menu action: checks for updates
 */
internal class CheckUpdatesMenuAction(private val context: Context) : () -> Unit {
    override operator fun invoke() {
        DialogUtils.checkForUpdates(context)
    }
}
