package com.example.audioplayer

import android.content.Context

/**
 * The pause settings chosen on the download screen go to the player, as the menu's do.
 */
class PauseListener(private val context: Context) : PauseDialogListener {
    override fun onPauseSettingsChanged(enabled: Boolean, pauseCount: Int, minDuration: Int, maxDuration: Int) {
        MainActivity.instance?.onPauseSettingsChanged(enabled, pauseCount, minDuration, maxDuration)
        DialogUtils.showMessage(context, "Настройки пауз сохранены")
    }
}
