package com.example.audioplayer

/**
 * Receives the settings saved in PauseDialog: pauses inside a track on or off, how many, and
 * their shortest and longest length in seconds.
 */
interface PauseDialogListener {
    fun onPauseSettingsChanged(enabled: Boolean, pauseCount: Int, minDuration: Int, maxDuration: Int)
}
