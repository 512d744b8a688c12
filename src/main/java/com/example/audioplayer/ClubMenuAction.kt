package com.example.audioplayer

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Menu action: opens the club page in a browser
 */
internal class ClubMenuAction(private val context: Context) : () -> Unit {
    override operator fun invoke() {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://club.example")))
    }
}
