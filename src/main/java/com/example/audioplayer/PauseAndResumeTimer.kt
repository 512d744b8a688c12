/*
 * Counts down a pause while the track is stopped, showing the pause seconds and track time left
 * each second. When it ends, it restarts the player, clears isPaused, shows the pause icon, starts
 * progress updates, advances currentPauseIndex and calls startNextPauseTimer. Both callbacks do
 * nothing while isInPauseMode is set.
 */
package com.example.audioplayer

import android.os.CountDownTimer
import android.text.Html

class PauseAndResumeTimer(millisInFuture: Long, private val activity: MainActivity) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        if (activity.isInPauseMode) return  // Если активирована пауза, прекращаем обновление
        val pauseRemainingSeconds = millisUntilFinished / 1000
        val currentPosition = activity.mediaPlayer?.currentPosition ?: 0
        // A null player gives 0, and a duration of 200000 ms at position 65000 ms gives 135 s,
        // shown as 02:15.
        val trackRemainingSeconds = ((activity.mediaPlayer?.duration ?: 0) - currentPosition) / 1000
        val trackMinutes = trackRemainingSeconds / 60
        val trackSeconds = trackRemainingSeconds % 60
        activity.binding.tvTimer.text = Html.fromHtml(
            "<font size='20'>Пауза: ${pauseRemainingSeconds}с</font><br>" +
            "<font size='12'>Осталось: ${String.format("%02d:%02d", trackMinutes, trackSeconds)}</font>",
            Html.FROM_HTML_MODE_COMPACT
        )
    }

    override fun onFinish() {
        if (activity.isInPauseMode) return  // Если активирована пауза, прекращаем
        activity.mediaPlayer?.start()
        activity.isPaused = false
        activity.binding.btnStart.icon = androidx.core.content.ContextCompat.getDrawable(activity, android.R.drawable.ic_media_pause)
        activity.startProgressUpdate()
        // Incremented before startNextPauseTimer runs, so that call sees the new index.
        activity.currentPauseIndex++
        activity.startNextPauseTimer()
    }
}
