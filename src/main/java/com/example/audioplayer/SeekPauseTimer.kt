/*
 * Counts down to a pause, refreshing the timer text with the seconds left and the track time left,
 * and moving the seek bar to the player position each second. On finish, it hands control to the
 * activity's pauseAndResumePlayback. Ticks are skipped while isInPauseMode is set, but onFinish
 * has no such check.
 */
package com.example.audioplayer

import android.os.CountDownTimer
import android.text.Html

class SeekPauseTimer(millisInFuture: Long, private val activity: MainActivity) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        if (activity.isInPauseMode) return  // Если активирована пауза, прекращаем обновление
        // Truncated, so 2500 ms left shows as 2 s.
        val remainingSeconds = millisUntilFinished / 1000
        val currentPosition = activity.mediaPlayer?.currentPosition ?: 0
        val trackRemainingSeconds = ((activity.mediaPlayer?.duration ?: 0) - currentPosition) / 1000
        val trackMinutes = trackRemainingSeconds / 60
        val trackSeconds = trackRemainingSeconds % 60
        activity.binding.tvTimer.text = Html.fromHtml(
            "<font size='20'>До паузы: ${remainingSeconds}с</font><br>" +
                    "<font size='12'>Осталось: ${String.format("%02d:%02d", trackMinutes, trackSeconds)}</font>",
            Html.FROM_HTML_MODE_COMPACT
        )
        // Progress is set to the raw position in milliseconds.
        activity.binding.seekBarTrackProgress.setProgress(currentPosition)
    }

    override fun onFinish() {
        activity.pauseAndResumePlayback()
    }
}
