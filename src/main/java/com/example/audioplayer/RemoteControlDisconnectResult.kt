/*
 * Handles the outcome of a disconnect request. A true result clears the "remote_connected" flag,
 * stops the status monitor, returns the views to the pre-connection layout with the connect button
 * disabled and hidden, and dismisses the dialog. A false result leaves the flag, the monitor and
 * the views as they are and only shows an error toast.
 */
package com.example.audioplayer

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

class RemoteControlDisconnectResult(
    private val prefs: SharedPreferences,
    private val disconnectButton: Button,
    private val nextButton: Button,
    private val connectButton: Button,
    private val statusText: TextView,
    private val instructionText: TextView,
    private val dialog: AlertDialog,
    private val context: Context
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (result) {
            prefs.edit().putBoolean("remote_connected", false).apply()
            DialogUtils.stopRemoteStatusMonitor()
            
            disconnectButton.visibility = View.GONE
            nextButton.visibility = View.VISIBLE
            connectButton.isEnabled = false
            connectButton.visibility = View.GONE
            statusText.text = "Отключено от сервера."
            instructionText.text = "Введите этот код в VK-бота"
            
            dialog.dismiss()
        } else {
            Toast.makeText(context, "Ошибка отключения от сервера", Toast.LENGTH_SHORT).show()
        }
    }
}
