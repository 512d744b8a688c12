/*
 * Shows the splash layout for two seconds in a lifecycle-bound coroutine, then opens MainActivity
 * and finishes.
 */
package com.example.audioplayer

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        lifecycleScope.launch {
            // Показываем сплеш-экран 2 секунды
            delay(2000)
            // Passes the launching intent's extras on to MainActivity; destroying this activity
            // during the delay cancels the coroutine, so MainActivity is never started.
            startActivity(Intent(this@SplashActivity, MainActivity::class.java).putExtras(intent))
            finish()
        }
    }
}
