package com.example.audioplayer

import android.content.Context

/**
 * Menu action: asks for exit confirmation when opened from the main activity
 */
internal class ExitMenuAction(private val context: Context) : () -> Unit {
    override operator fun invoke() {
        // Any other context makes this a no-op with no dialog shown.
        if (context is MainActivity) {
            context.showExitConfirmationDialog()
        }
    }
}
