/*
 * Handles two timer broadcasts by stopping or starting playback in the running MainActivity, then
 * rescheduling the timer alarms. MainActivity.getInstance() supplies the activity, and the
 * playback call is posted to the main looper. DialogUtils.scheduleTimerAlarms then runs for either
 * action, whether or not an instance was found. Broadcasts with any other action are only logged.
 */
package com.example.audioplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

class TimerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d("TimerReceiver", "Received broadcast: ${intent.action}")
        
        // Only these two exact action strings are handled; any other action falls through without
        // rescheduling.
        when (intent.action) {
            "com.example.audioplayer.TIMER_OFF" -> {
                Log.d("TimerReceiver", "Processing TIMER_OFF action")
                val mainActivity = MainActivity.getInstance()
                Log.d("TimerReceiver", "MainActivity instance: ${if (mainActivity == null) "null" else "not null"}")
                
                if (mainActivity != null) {
                    // Выполняем действие в главном потоке
                    Handler(Looper.getMainLooper()).post {
                        Log.d("TimerReceiver", "Posting stopPlaybackByTimer to main thread")
                        mainActivity.stopPlaybackByTimer()
                    }
                } else {
                    Log.e("TimerReceiver", "MainActivity instance is null")
                    // With no live activity, this cycle's action is skipped, and a long toast
                    // using the receiver's context reports it.
                    Toast.makeText(context, "Ошибка остановки таймера: MainActivity не инициализирована", Toast.LENGTH_LONG).show()
                }
                // Планируем следующий цикл
                Log.d("TimerReceiver", "Scheduling next timer alarms")
                // This runs even when the activity was missing, so the next cycle is still
                // planned.
                DialogUtils.scheduleTimerAlarms(context)
            }
            "com.example.audioplayer.TIMER_ON" -> {
                Log.d("TimerReceiver", "Processing TIMER_ON action")
                val mainActivity = MainActivity.getInstance()
                Log.d("TimerReceiver", "MainActivity instance: ${if (mainActivity == null) "null" else "not null"}")
                
                if (mainActivity != null) {
                    // Выполняем действие в главном потоке
                    Handler(Looper.getMainLooper()).post {
                        Log.d("TimerReceiver", "Posting startPlaybackByTimer to main thread")
                        mainActivity.startPlaybackByTimer()
                    }
                } else {
                    Log.e("TimerReceiver", "MainActivity instance is null")
                    Toast.makeText(context, "Ошибка запуска таймера: MainActivity не инициализирована", Toast.LENGTH_LONG).show()
                }
                // Планируем следующий цикл
                Log.d("TimerReceiver", "Scheduling next timer alarms")
                DialogUtils.scheduleTimerAlarms(context)
            }
        }
    }
}
