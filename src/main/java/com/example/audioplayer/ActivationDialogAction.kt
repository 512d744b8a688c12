package com.example.audioplayer

import android.app.Activity
import android.content.Context

/**
 * Runs after a successful activation: the screen it came from is rebuilt in the PRO state.
 */
class ActivationDialogAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        (context as? Activity)?.recreate()
    }
}
