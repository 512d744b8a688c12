/*
 * Handles the broadcast sent when kids time ends. It reads the track index and playback position
 * saved before kids time started and clears the kids-time flags. Then, on the main thread, it asks
 * the live MainActivity to resume from that position or to start timer playback. If no
 * MainActivity instance exists, it shows an error toast and launches the app with a
 * START_PLAYBACK_AFTER_LAUNCH extra instead.
 */
package com.example.audioplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

class KidsTimeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.d("KidsTimeReceiver", "Received broadcast: ${intent.action}")
        // Any other action is only logged and otherwise ignored.
        if (intent.action == "com.example.audioplayer.KIDS_TIME_END") {
            Log.d("KidsTimeReceiver", "Processing KIDS_TIME_END action")
            val mainActivity = MainActivity.instance
            Log.d("KidsTimeReceiver", "MainActivity instance: ${if (mainActivity != null) "not null" else "null"}")
            
            mainActivity?.let {
                val prefs = context.getSharedPreferences(DialogUtils.PREFS_NAME, Context.MODE_PRIVATE)
                // Both saved values default to 0 when missing. A position of 0 then selects timer
                // playback below.
                val savedIndex = prefs.getInt("current_file_index_before_kids_time", 0)
                val savedPosition = prefs.getInt("playback_position_before_kids_time", 0)
                Log.d("KidsTimeReceiver", "Saved values - index: $savedIndex, position: $savedPosition")
                
                // Reset flags
                prefs.edit()
                    .putBoolean("was_kids_time_active", false)
                    .putBoolean("was_playing_before_kids_time", false)
                    .apply()
                
                // Resume playback
                Handler(Looper.getMainLooper()).post {
                    Log.d("KidsTimeReceiver", "Posting resumeAfterKidsTime to main thread")
                    // Only a positive position resumes the saved track. With position 0, the saved
                    // index is ignored and startPlaybackByTimer runs, for example when index 3 was
                    // stored with position 0.
                    if (savedPosition > 0) {
                        it.resumeAfterKidsTime(savedIndex, savedPosition)
                    } else {
                        it.startPlaybackByTimer()
                    }
                    // Shown after either resume path, inside the posted block, so it appears once
                    // playback has been asked to start.
                    Toast.makeText(context, "Детское время закончилось, воспроизведение возобновлено", Toast.LENGTH_LONG).show()
                }
            } ?: run {
                // Reached when MainActivity.instance is null. The flags are left untouched in this
                // branch, unlike the branch above.
                Log.e("KidsTimeReceiver", "MainActivity instance is null")
                // If MainActivity doesn't exist, create it
                Toast.makeText(context, "Ошибка возобновления: MainActivity не инициализирована", Toast.LENGTH_LONG).show()
                // Launch MainActivity if it's not running
                val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity, and then nothing is started.
                launchIntent?.let {
                    // A receiver context has no task of its own, so NEW_TASK is required to start
                    // an activity from it.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Add extra to indicate we need to start playback
                    it.putExtra("START_PLAYBACK_AFTER_LAUNCH", true)
                    context.startActivity(it)
                    Log.d("KidsTimeReceiver", "Launched MainActivity")
                }
            }
        }
    }
}
