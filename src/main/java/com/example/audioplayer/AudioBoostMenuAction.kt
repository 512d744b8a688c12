/*
 * Menu callback that starts AudioBoostActivity from the given context each time it is invoked.
 */
package com.example.audioplayer

import android.content.Context
import android.content.Intent

class AudioBoostMenuAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        val intent = Intent(context, AudioBoostActivity::class.java)
        context.startActivity(intent)
    }
}
