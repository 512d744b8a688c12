/*
 * Menu callback that saves MainActivity's playlist for pro users and shows the save-playlist
 * dialog for everyone else. It does nothing on other contexts.
 */
package com.example.audioplayer

import android.content.Context

class SavePlaylistMenuAction(
    private val context: Context,
    private val proVersionManager: ProVersionManager
) : () -> Unit {
    override fun invoke() {
        if (context is MainActivity) {
            if (!proVersionManager.isProVersion()) {
                context.showSavePlaylistDialog()
                return
            }
            context.savePlaylist()
            
            // The check runs after saving, so the message describes the list that was just saved,
            // whether it is empty or not.
            if (context.audioFiles.isEmpty()) {
                DialogUtils.showMessage(context, "Пустой список сохранен")
            } else {
                DialogUtils.showMessage(context, "Список аудио сохранен")
            }
        }
    }
}
