/*
 * Reacts to the result of a remote-control connection attempt by updating the connect screen's
 * views and the persisted "remote_connected" flag. On success it hides the connect and next
 * buttons, shows the disconnect button, and starts DialogUtils' status monitor with a
 * RemoteControlLostAction bound to the same views, so a later dropped link resets this screen. On
 * failure it shows a waiting message, clears the flag and stops any running monitor.
 */
package com.example.audioplayer

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.TextView

class RemoteControlConnectionChanged(
    private val statusText: TextView,
    private val connectButton: Button,
    private val prefs: SharedPreferences,
    private val nextButton: Button,
    private val disconnectButton: Button,
    private val instructionText: TextView,
    private val context: Context
) : (Boolean) -> Unit {
    override fun invoke(isConnected: Boolean) {
        if (isConnected) {
            statusText.setTextColor(Color.WHITE)
            statusText.text = "✅ Подключено! Теперь вы можете управлять плеером через VK."
            connectButton.visibility = View.GONE
            
            // apply() updates the in-memory preferences at once but writes them to disk
            // asynchronously.
            prefs.edit().putBoolean("remote_connected", true).apply()
            
            nextButton.visibility = View.GONE
            disconnectButton.visibility = View.VISIBLE
            instructionText.text = "Нажмите для отключения"
            
            DialogUtils.startRemoteStatusMonitor(context, RemoteControlLostAction(
                context,
                disconnectButton,
                nextButton,
                connectButton,
                statusText,
                instructionText
            ))
        } else {
            statusText.setTextColor(Color.WHITE)
            statusText.text = "Ожидание подтверждения от VK-бота... Попробуйте чуть позже."
            
            prefs.edit().putBoolean("remote_connected", false).apply()
            
            DialogUtils.stopRemoteStatusMonitor()
        }
    }
}
