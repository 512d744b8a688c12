/*
 * Builds the about screen in code, with no layout resource: a scroll view around a padded vertical
 * column that holds a back button, which finishes the activity, and a text view. The text comes
 * from DialogUtils.getAboutContent, chosen by whether ProVersionManager reports an active licence.
 */
package com.example.audioplayer

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton

/**
 * Shows the about text, with a button back to the screen it was opened from.
 */
class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 16 dp converted to pixels for this screen; at density 2.0 that is 32 px on each side.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        content.addView(MaterialButton(this).apply {
            text = "Назад"
            setOnClickListener { finish() }
        })
        content.addView(TextView(this).apply {
            text = DialogUtils.getAboutContent(ProVersionManager(this@AboutActivity).isProVersion(), this@AboutActivity)
            setTextColor(ContextCompat.getColor(this@AboutActivity, R.color.text_primary))
        })
        setContentView(ScrollView(this).apply { addView(content) })
    }
}
