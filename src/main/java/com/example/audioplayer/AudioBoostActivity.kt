/*
 * Lets pro users switch a bass boost and a virtualizer on or off for one audio session and set
 * their strengths, keeping both choices in shared preferences. onCreate reads the session id from
 * the intent, builds both effects, and reads the saved on/off flag, which is forced off for
 * non-pro users. setupUI then wires the switch and sliders, and restoreState pushes the saved
 * strengths into the effects and sliders. The listeners change the effects and preferences
 * directly; for non-pro users they open the pro dialog instead. Both effects are released in
 * onDestroy.
 */
package com.example.audioplayer

import android.content.Context
import android.graphics.Color
import android.content.res.ColorStateList
import android.media.audiofx.BassBoost
import android.media.audiofx.Virtualizer
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.example.audioplayer.databinding.ActivityAudioBoostBinding

class AudioBoostActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAudioBoostBinding
    private var bassBoost: BassBoost? = null
    private var virtualizer: Virtualizer? = null
    private var isEnabled = false
    /**
     * Stays 0 when the starting intent carries no "audioSessionId" extra.
     */
    private var audioSessionId: Int = 0
    private lateinit var proVersionManager: ProVersionManager

    companion object {
        private const val PREFS_NAME = "AudioBoostPrefs"
        private const val KEY_BOOST_ENABLED = "boost_enabled"
        private const val KEY_BASS_STRENGTH = "bass_strength"
        private const val KEY_VIRTUALIZER_STRENGTH = "virtualizer_strength"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAudioBoostBinding.inflate(layoutInflater)
        setContentView(binding.root)
        proVersionManager = ProVersionManager(this)

        audioSessionId = intent.getIntExtra("audioSessionId", 0)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.setSystemBarsAppearance(
                0,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
            )
            window.navigationBarColor = ContextCompat.getColor(this, R.color.surface)
        } else {
            window.navigationBarColor = ContextCompat.getColor(this, R.color.surface)
        }

        if (audioSessionId != 0) {
            // The first argument is the effect priority and the second attaches the effect to the
            // player's audio session.
            bassBoost = BassBoost(0, audioSessionId)
            virtualizer = Virtualizer(0, audioSessionId)
        } else {
            bassBoost = BassBoost(0, 0)
            virtualizer = Virtualizer(0, 0)
        }

        // Restore saved state
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A non-pro user always starts with the boost off, even if an earlier pro session saved it
        // as on.
        isEnabled = if (proVersionManager.isProVersion()) {
            prefs.getBoolean(KEY_BOOST_ENABLED, false)
        } else {
            false
        }

        // setupUI must run first: it sets the switch state, which turns the effects on or off.
        // restoreState then sets strengths and slider values. Setting a slider's value in code
        // reports fromUser as false, so restoring does not re-save the strengths.
        setupUI()
        restoreState()

        binding.btnClose.setOnClickListener {
            finish()
        }
    }

    private fun setupUI() {
        // Disable switch if not pro version
        binding.switchBoost.isEnabled = proVersionManager.isProVersion()
        // Set visual hint
        binding.switchBoost.alpha = if (proVersionManager.isProVersion()) 1.0f else 0.5f
        // The sliders are usable only when the user is pro and the boost is on. Otherwise they and
        // their grey tint show the off state.
        binding.sliderBass.isEnabled = isEnabled && proVersionManager.isProVersion()
        binding.sliderVirtualizer.isEnabled = isEnabled && proVersionManager.isProVersion()

        // Set initial colors for sliders
        binding.sliderBass.thumbTintList = ColorStateList.valueOf(
            if (isEnabled) ContextCompat.getColor(this, R.color.white) else Color.parseColor("#808080")
        )
        binding.sliderBass.trackTintList = ColorStateList.valueOf(
            if (isEnabled) ContextCompat.getColor(this, R.color.white) else Color.parseColor("#808080")
        )
        binding.sliderVirtualizer.thumbTintList = ColorStateList.valueOf(
            if (isEnabled) ContextCompat.getColor(this, R.color.white) else Color.parseColor("#808080")
        )
        binding.sliderVirtualizer.trackTintList = ColorStateList.valueOf(
            if (isEnabled) ContextCompat.getColor(this, R.color.white) else Color.parseColor("#808080")
        )
        // Show hint only for non-pro users
        binding.switchHint.visibility = if (proVersionManager.isProVersion()) View.GONE else View.VISIBLE
        // Click on hint always shows pro dialog
        binding.switchHint.setOnClickListener {
            // The hint is visible only to non-pro users, so only they can reach the dialog this
            // way.
            showProVersionDialog()
        }
        // For non-pro users, clicking the switch always shows dialog, never toggles
        binding.switchBoost.setOnCheckedChangeListener { _, isChecked ->
            if (proVersionManager.isProVersion()) {
                // The slider listeners read this flag, so slider moves take effect only while the
                // switch is on.
                this.isEnabled = isChecked
                bassBoost?.enabled = isChecked
                virtualizer?.enabled = isChecked

                binding.sliderBass.isEnabled = isChecked
                binding.sliderVirtualizer.isEnabled = isChecked

                // apply() writes in the background. onCreate reads this key on the next launch.
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(KEY_BOOST_ENABLED, isChecked)
                    .apply()

                binding.tvBoostTitle.text = if (isChecked) {
                    "Аудио Буст включен"
                } else {
                    "Аудио Буст выключен"
                }
                // Only the switch thumb is recoloured here. Its track keeps the tint from the
                // layout.
                if (isChecked) {
                    binding.switchBoost.thumbTintList = ColorStateList.valueOf(
                        Color.WHITE
                    )
                } else {
                    binding.switchBoost.thumbTintList = ColorStateList.valueOf(
                        Color.parseColor("#808080")
                    )
                }
                // The same white or grey slider tints are used as in the initial set-up, so
                // colours match whether the state came from a tap or from a restore.
                binding.sliderBass.thumbTintList = ColorStateList.valueOf(
                    if (isChecked) ContextCompat.getColor(this, R.color.white) else Color.parseColor("#808080")
                )
                binding.sliderBass.trackTintList = ColorStateList.valueOf(
                    if (isChecked) ContextCompat.getColor(this, R.color.white) else Color.parseColor("#808080")
                )
                binding.sliderVirtualizer.thumbTintList = ColorStateList.valueOf(
                    if (isChecked) ContextCompat.getColor(this, R.color.white) else Color.parseColor("#808080")
                )
                binding.sliderVirtualizer.trackTintList = ColorStateList.valueOf(
                    if (isChecked) ContextCompat.getColor(this, R.color.white) else Color.parseColor("#808080")
                )
            } else {
                // Always revert and show dialog for non-pro
                binding.switchBoost.isChecked = false
                showProVersionDialog()
            }
        }
        // Set after the listener, so a boost saved as on turns the effects on as a tap would.
        binding.switchBoost.isChecked = isEnabled

        binding.sliderBass.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                if (proVersionManager.isProVersion() && isEnabled) {
                    // The slider value is scaled by 50 to give the effect strength, so a value of
                    // 10 gives 500 and a value of 20 gives 1000. restoreState divides by the same
                    // 50.
                    val strength = (value * 50).toInt().toShort()
                    try {
                        bassBoost?.setStrength(strength)
                        // Each accepted move also turns the effect on, in case the switch listener
                        // left it off.
                        bassBoost?.enabled = true
                        // Save state
                        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                            .edit()
                            .putInt(KEY_BASS_STRENGTH, strength.toInt())
                            .apply()
                    } catch (e: Exception) {
                        // If setStrength throws, the strength is not saved, because the preference
                        // write comes after it in the try block.
                        e.printStackTrace()
                    }
                } else if (!proVersionManager.isProVersion()) {
                    // A pro user with the boost off gets neither a change nor a dialog. Only
                    // non-pro users are prompted.
                    showProVersionDialog()
                }
            }
        }

        binding.sliderVirtualizer.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                if (proVersionManager.isProVersion() && isEnabled) {
                    // The virtualizer scale is 1000 rather than 50, so a slider value of 0.5 gives
                    // strength 500.
                    val strength = (value * 1000).toInt().toShort()
                    try {
                        virtualizer?.setStrength(strength)
                        virtualizer?.enabled = true
                        // Save state
                        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                            .edit()
                            .putInt(KEY_VIRTUALIZER_STRENGTH, strength.toInt())
                            .apply()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (!proVersionManager.isProVersion()) {
                    showProVersionDialog()
                }
            }
        }
    }

    /**
     * Runs only for pro users. Missing keys default to strength 0, and the sliders show the stored
     * strength divided by the factor used when saving. For example, a stored bass strength of 500
     * puts the bass slider at 10, and a stored virtualizer strength of 500 puts its slider at 0.5.
     */
    private fun restoreState() {
        if (proVersionManager.isProVersion()) {
            val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val bassStrength = prefs.getInt(KEY_BASS_STRENGTH, 0)
            val virtualizerStrength = prefs.getInt(KEY_VIRTUALIZER_STRENGTH, 0)
            bassBoost?.setStrength(bassStrength.toShort())
            virtualizer?.setStrength(virtualizerStrength.toShort())
            binding.sliderBass.value = bassStrength / 50f
            binding.sliderVirtualizer.value = virtualizerStrength / 1000f
        }
    }

    private fun showProVersionDialog() {
        // A new dialog is built on each call, so repeated triggers each show their own dialog.
        val dialog = ProVersionDialog(this, proVersionManager)
        dialog.show()
    }

    /**
     * On Android R and above it hides the status and navigation bars through the insets
     * controller, and they reappear briefly when the user swipes. Older versions get the same
     * immersive result through legacy system UI flags.
     */
    private fun hideSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.let {
                it.hide(WindowInsets.Type.systemBars())
                it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

    private fun showSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Undoes hideSystemBars: the content fits inside the system bars again and the bars
            // are shown.
            window.setDecorFitsSystemWindows(true)
            window.insetsController?.show(WindowInsets.Type.systemBars())
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing frees the native effect engines. The fields keep their now-unusable objects,
        // so nothing may use them after this.
        bassBoost?.release()
        virtualizer?.release()
    }
}
