/*
 * Counts down the playing stretch before the next automatic pause, refreshing the timer text and
 * the seek bar about once per second from the activity's media player. When it ends, it pauses the
 * player, marks the activity paused and picks a random pause length between the activity's minimum
 * and maximum seconds. It then starts a PlaybackNextPauseTimer for that length. Both callbacks
 * return early while isInPauseMode is set.
 */
package com.example.audioplayer

import android.os.CountDownTimer
import android.text.Html
import java.util.Random

class NextPauseTimer(millisInFuture: Long, private val activity: MainActivity) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        if (activity.isInPauseMode) return  // Если активирована пауза, прекращаем обновление
        // Whole seconds, truncated, so 4999 ms left shows as 4.
        val remainingSeconds = millisUntilFinished / 1000
        val currentPosition = activity.mediaPlayer?.currentPosition ?: 0
        // Track time left in whole seconds, where a null player gives 0 - 0 = 0, shown as 00:00.
        // For example, a duration of 200000 ms at position 65000 ms gives 135 s, split below into
        // 02:15.
        val trackRemainingSeconds = ((activity.mediaPlayer?.duration ?: 0) - currentPosition) / 1000
        val trackMinutes = trackRemainingSeconds / 60
        val trackSeconds = trackRemainingSeconds % 60
        // Pro users also see the seconds until the pause, while others see only the track time
        // left.
        activity.binding.tvTimer.text = Html.fromHtml(
            if (activity.proVersionManager.isProVersion()) {
                "<font size='20'>До паузы: ${remainingSeconds}с</font><br>" +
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
        activity.binding.seekBarTrackProgress.setProgress(currentPosition)
    }

    override fun onFinish() {
        if (activity.isInPauseMode) return  // Если активирована пауза, прекращаем
        // The safe call means a missing player only skips the pause; the paused flag and icon
        // still switch.
        activity.mediaPlayer?.pause()
        activity.isPaused = true
        activity.binding.btnStart.icon = androidx.core.content.ContextCompat.getDrawable(activity, android.R.drawable.ic_media_play)
        // Whole seconds from min to max inclusive: min 5 and max 10 give nextInt(6) in 0..5, plus
        // 5, so 5000 to 10000 ms.
        val pauseDuration = (Random().nextInt(activity.maxPauseDuration - activity.minPauseDuration + 1) + activity.minPauseDuration) * 1000L
        // start() returns the timer itself, so the running instance is what gets stored on the
        // activity.
        activity.internalPauseTimer =
            PlaybackNextPauseTimer(pauseDuration, activity).start()
    }
}
