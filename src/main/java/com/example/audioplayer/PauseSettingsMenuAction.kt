/*
 * Menu callback that opens the pause settings dialog for pro users and otherwise shows
 * MainActivity's pause-settings pro dialog.
 */
package com.example.audioplayer

import android.content.Context

class PauseSettingsMenuAction(
    private val context: Context,
    private val proVersionManager: ProVersionManager
) : () -> Unit {
    override fun invoke() {
        // Any context other than MainActivity makes the call do nothing.
        if (context is MainActivity) {
            if (!proVersionManager.isProVersion()) {
                context.showPauseSettingsProDialog()
                return
            }
            // The dialog is seeded from MainActivity's current pause state, and a stored count of
            // 0 is passed as 3. The listener cast throws if MainActivity does not implement
            // PauseDialogListener.
            val pauseDialog = PauseDialog(
                context,
                context as PauseDialogListener,
                context.internalPauseEnabled,
                if (context.internalPauseCount == 0) 3 else context.internalPauseCount,
                context.minPauseDuration,
                context.maxPauseDuration
            )
            pauseDialog.show()
        }
    }
}
