/*
 * Invoking this function object starts DownloadActivity with an explicit intent built from the
 * held context.
 */
package com.example.audioplayer

import android.content.Context

/**
 * Menu action: opens the download screen
 */
internal class DownloadMenuAction(private val context: Context) : () -> Unit {
    override operator fun invoke() {
        val intent = android.content.Intent(context, DownloadActivity::class.java)
        context.startActivity(intent)
    }
}
