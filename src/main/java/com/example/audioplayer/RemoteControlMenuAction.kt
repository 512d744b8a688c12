package com.example.audioplayer

import android.content.Context

/**
 * Menu action: opens the remote control dialog
 */
internal class RemoteControlMenuAction(private val context: Context) : () -> Unit {
    override operator fun invoke() {
        // Forwards the context only; DialogUtils builds and shows the dialog.
        DialogUtils.showRemoteControlDialog(context)
    }
}
