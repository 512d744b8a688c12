/*
 * Invoking this function object shows the about dialog through DialogUtils, passing the held
 * context and ProVersionManager.
 */
package com.example.audioplayer

import android.content.Context

/**
 * Menu action: opens the about dialog
 */
internal class AboutMenuAction(
    private val context: Context,
    private val proVersionManager: ProVersionManager
) : () -> Unit {
    override operator fun invoke() {
        DialogUtils.showAboutDialog(context, proVersionManager)
    }
}
