/*
 * Counts down a pause with the track time shown as unknown, saving the time left on the activity
 * each tick. On finish, it clears isInPauseMode, re-enables the start button at full opacity and
 * calls startPlayback.
 */
package com.example.audioplayer

import android.os.CountDownTimer
import android.text.Html

class PauseTimer(millisInFuture: Long, private val activity: MainActivity) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        // Stored in milliseconds before rounding, so the exact remainder is kept.
        activity.remainingPauseTime = millisUntilFinished
        val remainingSeconds = millisUntilFinished / 1000
        activity.binding.tvTimer.text = Html.fromHtml(
            "<font size='20'>Пауза: ${remainingSeconds}с</font><br>" +
            "<font size='12'>Осталось: -:-</font>",
            Html.FROM_HTML_MODE_COMPACT
        )
    }

    override fun onFinish() {
        activity.isInPauseMode = false
        activity.binding.btnStart.isEnabled = true
        activity.binding.btnStart.alpha = 1.0f
        activity.startPlayback()
    }
}
