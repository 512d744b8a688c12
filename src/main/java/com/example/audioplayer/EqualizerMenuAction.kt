/*
 * Invoking this function object opens EqualizerActivity through an explicit intent from the held
 * context, with no extras or flags.
 */
package com.example.audioplayer

import android.content.Context
import android.content.Intent

/**
 * Menu action: opens the equalizer screen
 */
internal class EqualizerMenuAction(private val context: Context) : () -> Unit {
    override operator fun invoke() {
        val intent = Intent(context, EqualizerActivity::class.java)
        context.startActivity(intent)
    }
}
