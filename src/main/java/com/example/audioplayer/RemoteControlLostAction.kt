/*
 * Callback run when the status monitor reports a dropped connection. It warns with a long toast
 * and resets the connect screen to the same layout as a successful disconnect.
 */
package com.example.audioplayer

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

class RemoteControlLostAction(
    private val context: Context,
    private val disconnectButton: Button,
    private val nextButton: Button,
    private val connectButton: Button,
    private val statusText: TextView,
    private val instructionText: TextView
) : () -> Unit {
    override fun invoke() {
        // The view updates are posted through runOnUiThread because this callback may be invoked
        // off the UI thread. A context that is not an Activity makes the call do nothing.
        val activity = context as? Activity
        activity?.runOnUiThread {
            Toast.makeText(context, "Связь с VK-ботом потеряна!", Toast.LENGTH_LONG).show()
            disconnectButton.visibility = View.GONE
            nextButton.visibility = View.VISIBLE
            connectButton.isEnabled = false
            connectButton.visibility = View.GONE
            statusText.text = "Отключено от сервера." 
            instructionText.text = "Введите этот код в VK-бота"
        }
    }
}
