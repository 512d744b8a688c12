/*
 * Counts down the random pause started by NextPauseTimer, updating the timer text each second. Pro
 * users see the pause seconds plus the track time left, while others see only the track time left.
 * When it ends, it restarts the player, clears isPaused, shows the pause icon, starts progress
 * updates, advances currentPauseIndex and calls startNextPauseTimer. Both callbacks do nothing
 * while isInPauseMode is set.
 */
package com.example.audioplayer

import android.os.CountDownTimer
import android.text.Html

class PlaybackNextPauseTimer(millisInFuture: Long, private val activity: MainActivity) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        if (activity.isInPauseMode) return  // Если активирована пауза, прекращаем обновление
        val pauseRemainingSeconds = millisUntilFinished / 1000
        val currentPosition = activity.mediaPlayer?.currentPosition ?: 0
        // A null player gives 0, and 95000 ms left becomes 95 s, shown as 01:35.
        val trackRemainingSeconds = ((activity.mediaPlayer?.duration ?: 0) - currentPosition) / 1000
        val trackMinutes = trackRemainingSeconds / 60
        val trackSeconds = trackRemainingSeconds % 60
        // Unlike NextPauseTimer, this tick does not move the seek bar.
        activity.binding.tvTimer.text = Html.fromHtml(
            if (activity.proVersionManager.isProVersion()) {
                "<font size='20'>Пауза: ${pauseRemainingSeconds}с</font><br>" +
                        "<font size='12'>Осталось: ${
                            String.format(
                                "%02d:%02d",
                                trackMinutes,
                                trackSeconds
                            )
                        }</font>"
            }
            else{
                "<font size='20'>Осталось: ${
                    String.format(
                        "%02d:%02d",
                        trackMinutes,
                        trackSeconds
                    )
                }</font>"
            }
            ,
            Html.FROM_HTML_MODE_COMPACT
        )
    }

    override fun onFinish() {
        if (activity.isInPauseMode) return  // Если активирована пауза, прекращаем
        activity.mediaPlayer?.start()
        activity.isPaused = false
        activity.binding.btnStart.icon = androidx.core.content.ContextCompat.getDrawable(activity, android.R.drawable.ic_media_pause)
        activity.startProgressUpdate()
        // Advanced before startNextPauseTimer runs, so that call sees the new index.
        activity.currentPauseIndex++
        activity.startNextPauseTimer()
    }
}
