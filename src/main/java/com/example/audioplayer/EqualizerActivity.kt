/*
 * Attaches an audio equalizer effect to the audio session id passed in the intent, and builds one
 * vertical slider column per band at runtime. onCreate reads the saved enabled flag, creates the
 * effect and styles the switch. It then calls setupEqualizerUI, which sets up the toolbar, the
 * preset list and the band columns. Only after that does it call restoreEqualizerState, so that
 * saved levels can be pushed into sliders that already exist. The enabled flag and the band levels
 * share one SharedPreferences file, which the switch listener, the save method and the restore
 * method all use. The effect is released in onDestroy, after a final save for PRO users.
 */
package com.example.audioplayer

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.Virtualizer
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowInsetsController
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.example.audioplayer.databinding.ActivityEqualizerBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.slider.Slider

/**
 * Band sliders are not held in fields: updateBandLevels and the switch listener find them by
 * position inside bandsContainer.
 */
class EqualizerActivity : AppCompatActivity() {
    private lateinit var binding: ActivityEqualizerBinding
    /**
     * Every use goes through ?., so while this is null, reads fall back to 0 or false and writes
     * do nothing.
     */
    private var equalizer: Equalizer? = null
    private var bassBoost: BassBoost? = null
    private var virtualizer: Virtualizer? = null
    private var seekBars: List<SeekBar>? = null
    private var levelLabels: List<TextView>? = null
    private var frequencyLabels: List<TextView>? = null
    /**
     * Mirrors the switch. The preset and slider listeners check it before letting user input reach
     * the effect.
     */
    private var isEqualizerEnabled = false
    private val bandLevels = mutableListOf<Short>()
    private var audioSessionId: Int = 0
    private lateinit var proVersionManager: ProVersionManager
    private lateinit var activationManager: ActivationManager
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Keys of the one preferences file written by the switch listener and saveEqualizerState, and
     * read by onCreate and restoreEqualizerState.
     */
    companion object {
        private const val PREFS_NAME = "EqualizerPrefs"
        private const val KEY_EQUALIZER_ENABLED = "equalizer_enabled"
        private const val KEY_BAND_LEVELS = "band_levels"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEqualizerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        proVersionManager = ProVersionManager(this)
        activationManager = ActivationManager(this)

        // Stays 0 when the intent has no audioSessionId extra.
        audioSessionId = intent.getIntExtra("audioSessionId", 0)

        // Back saves only for PRO users, while the toolbar arrow in setupEqualizerUI saves in
        // every case.
        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (proVersionManager.isProVersion()) {
                    saveEqualizerState()
                }
                finish()
            }
        }
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Non-PRO users start with the effect off, whatever is stored.
        isEqualizerEnabled = if (proVersionManager.isProVersion()) {
            prefs.getBoolean(KEY_EQUALIZER_ENABLED, false)
        } else {
            false
        }

        // Both branches use priority 0. A missing extra already leaves the id at 0, so both
        // branches build the same effect in that case.
        if (audioSessionId != 0) {
            equalizer = Equalizer(0, audioSessionId)
        } else {
            equalizer = Equalizer(0, 0)
        }

        equalizer?.enabled = isEqualizerEnabled

        binding.switchEqualizer.isChecked = isEqualizerEnabled
        binding.switchEqualizer.isEnabled = proVersionManager.isProVersion()
        binding.switchEqualizer.alpha = if (proVersionManager.isProVersion()) 1.0f else 0.5f
        binding.tvEqualizerTitle.text = if (isEqualizerEnabled) "Эквалайзер включен" else "Включить эквалайзер"
        binding.switchEqualizer.thumbTintList = ColorStateList.valueOf(
            if (isEqualizerEnabled) ContextCompat.getColor(this, R.color.white)
            else Color.parseColor("#808080")
        )
        binding.switchEqualizer.trackTintList = ColorStateList.valueOf(
            if (isEqualizerEnabled) ContextCompat.getColor(this, R.color.white)
            else Color.parseColor("#808080")
        )

        setupEqualizerUI()

        // For PRO users this one handler keeps four things in step: the effect, the stored flag,
        // the switch colours and every band slider.
        binding.switchEqualizer.setOnCheckedChangeListener { _, isChecked ->
            if (proVersionManager.isProVersion()) {
                isEqualizerEnabled = isChecked
                equalizer?.enabled = isChecked
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                    .putBoolean(KEY_EQUALIZER_ENABLED, isChecked)
                    .apply()
                binding.tvEqualizerTitle.text = if (isChecked) "Эквалайзер включен" else "Включить эквалайзер"
                binding.switchEqualizer.thumbTintList = ColorStateList.valueOf(
                    if (isChecked) ContextCompat.getColor(this, R.color.white)
                    else Color.parseColor("#808080")
                )
                binding.switchEqualizer.trackTintList = ColorStateList.valueOf(
                    if (isChecked) ContextCompat.getColor(this, R.color.white)
                    else Color.parseColor("#808080")
                )
                // Обновляем состояние слайдеров всех полос
                val bandsContainer = binding.bandsContainer
                // Relies on each band column holding its slider at child index 1, as added in
                // setupBands.
                for (i in 0 until bandsContainer.childCount) {
                    val bandLayout = bandsContainer.getChildAt(i) as? LinearLayout
                    val bandSlider = bandLayout?.getChildAt(1) as? Slider
                    bandSlider?.isEnabled = isChecked
                    bandSlider?.alpha = if (isChecked) 1.0f else 0.5f
                }
            } else {
                // The switch is also disabled for non-PRO users, so this branch mainly covers
                // isChecked being set from code.
                binding.switchEqualizer.isChecked = false
                showProVersionDialog()
            }
        }

        // This runs after the listener is attached, so restoring a checked state that differs from
        // the one set earlier in onCreate goes through the listener above. The flag read here has
        // no PRO check.
        restoreEqualizerState()

        // On API 30 and above, content is drawn behind the system bars, and the light navigation
        // bar flag is cleared (mask set, value 0).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.setSystemBarsAppearance(
                0,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
            )
            window.navigationBarColor = ContextCompat.getColor(this, R.color.surface)
        } else {
            @Suppress("DEPRECATION")
            window.navigationBarColor = ContextCompat.getColor(this, R.color.surface)
        }
    }

    /**
     * Must run after the equalizer exists, because the preset names and the band columns are read
     * from it.
     */
    private fun setupEqualizerUI() {
        binding.toolbar.setNavigationOnClickListener {
            saveEqualizerState()
            finish()
        }
        binding.switchEqualizer.isEnabled = proVersionManager.isProVersion()
        binding.switchEqualizer.alpha = if (proVersionManager.isProVersion()) 1.0f else 0.5f

        binding.btnProInfo.visibility = if (proVersionManager.isProVersion()) View.GONE else View.VISIBLE
        binding.btnProInfo.setOnClickListener {
            showProVersionDialog()
        }

        // Array index equals preset number, so the clicked position can be passed straight to
        // usePreset.
        val presetCount = equalizer?.numberOfPresets ?: 0
        val presets = Array(presetCount.toInt()) { "" }
        for (i in 0 until presetCount) {
            presets[i] = equalizer?.getPresetName(i.toShort()) ?: ""
        }
        val presetAdapter = ArrayAdapter(this, R.layout.item_preset, R.id.presetName, presets)
        binding.presetSpinner.setAdapter(presetAdapter)
        // A preset is applied only when the user is PRO and the effect is on. A PRO user with the
        // effect off gets no response.
        binding.presetSpinner.setOnItemClickListener { _, _, position, _ ->
            if (proVersionManager.isProVersion() && isEqualizerEnabled) {
                try {
                    equalizer?.usePreset(position.toShort())
                    // Copies the preset's band levels back into the sliders and labels.
                    updateBandLevels()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (!proVersionManager.isProVersion()) {
                showProVersionDialog()
            }
        }

        setupBands()
    }

    /**
     * The positive button opens activation and finishes this screen, which leads to onDestroy's
     * save and release.
     */
    private fun showProVersionDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle("PRO версия")
            .setMessage("Эквалайзер доступен только в PRO версии приложения. Приобретите PRO версию, чтобы получить доступ ко всем функциям.")
            .setPositiveButton("Активировать PRO") { dialog, _ ->
                dialog.dismiss()
                activationManager.showActivationScreen()
                finish()
            }
            .setNegativeButton("Отмена") { dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(true)
            .show()
    }

    /**
     * Band levels are stored in millibels, in band order, as comma-joined integers, e.g.
     * "300,0,-200,0,500" for five bands. The stored flag comes from the effect, not from the
     * switch.
     */
    private fun saveEqualizerState() {
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_EQUALIZER_ENABLED, equalizer?.enabled ?: false)
            .putString(KEY_BAND_LEVELS, (0 until (equalizer?.numberOfBands ?: 0)).map {
                equalizer?.getBandLevel(it.toShort())?.toInt() ?: 0
            }.joinToString(","))
            .apply()
    }

    /**
     * Needs the band columns from setupBands already in place, because updateBandLevels writes
     * into them by index.
     */
    private fun restoreEqualizerState() {
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val enabled = prefs.getBoolean(KEY_EQUALIZER_ENABLED, false)
        equalizer?.enabled = enabled
        binding.switchEqualizer.isChecked = enabled
        val levelsStr = prefs.getString(KEY_BAND_LEVELS, null)
        if (levelsStr != null) {
            // "300,0,-200" becomes [300, 0, -200]. Only indices below both the stored count and
            // the band count are applied, so extra stored values are ignored and missing ones
            // leave those bands unchanged.
            val levels = levelsStr.split(",").map { it.toInt() }
            for (i in 0 until (equalizer?.numberOfBands ?: 0)) {
                if (i < levels.size) {
                    equalizer?.setBandLevel(i.toShort(), levels[i].toShort())
                }
            }
            updateBandLevels()
        }
    }

    private fun setupBands() {
        val numBands = equalizer?.numberOfBands ?: 0
        val bandLevelRange = equalizer?.bandLevelRange
        // The range is in millibels, e.g. [-1500, 1500] gives sliders from -1500 to 1500 in steps
        // of 1.
        val minLevel = (bandLevelRange?.get(0) ?: 0)
        val maxLevel = (bandLevelRange?.get(1) ?: 0)

        // Рассчитываем ширину полос и высоту слайдеров
        val displayMetrics = resources.displayMetrics
        val deviceWidth = displayMetrics.widthPixels
        val deviceHeight = displayMetrics.heightPixels
        val bandMarginDp = 2
        val totalHorizontalPadding = dpToPx(32)
        val availableWidthForBands = deviceWidth - totalHorizontalPadding
        // Example: a 1080 px wide screen at density 2.75 loses 88 px of padding, leaving 992 px.
        // With 5 bands each column gets 198 px (integer division), plus 2 dp margins on each side.
        val targetBandWidth = availableWidthForBands / numBands
        // Example: a 2400 px tall screen gives 4320f here, and the slider's layout height below
        // doubles it to 8640 px.
        val sliderHeight = deviceHeight * 1.8f

        for (i in 0 until numBands) {
            // The center frequency is in milliHertz, so dividing by 1000 gives Hz. 60000 becomes
            // 60 and is labelled "60Hz". 14000000 becomes 14000 and is labelled "14kHz", with the
            // fraction dropped by integer division.
            val frequency = (equalizer?.getCenterFreq(i.toShort()) ?: 0) / 1000
            val freqLabel = when {
                frequency < 1000 -> "${frequency}Hz"
                else -> "${frequency / 1000}kHz"
            }

            // Each column is a vertical stack of level label, slider and frequency label, in that
            // child order.
            val bandLayout = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    targetBandWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    marginStart = dpToPx(bandMarginDp)
                    marginEnd = dpToPx(bandMarginDp)
                }
            }

            val levelText = TextView(this).apply {
                text = "0 dB"
                textSize = 12f
                setTextColor(ContextCompat.getColor(this.context, R.color.text_primary))
                gravity = Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    bottomMargin = dpToPx(4)
                }
            }

            // Starts at 0. restoreEqualizerState or a preset later moves it to the effect's real
            // level through updateBandLevels.
            val bandSlider = Slider(this).apply {
                valueFrom = minLevel.toFloat()
                valueTo = maxLevel.toFloat()
                value = 0f
                stepSize = 1f
                isEnabled = isEqualizerEnabled
                alpha = if (isEqualizerEnabled) 1.0f else 0.5f
                // Turns the horizontal Material slider so that it reads as a vertical fader.
                rotation = 270f

                thumbTintList = ColorStateList.valueOf(
                    if (isEqualizerEnabled) ContextCompat.getColor(this.context, R.color.white)
                    else Color.parseColor("#808080")
                )
                trackTintList = ColorStateList.valueOf(
                    if (isEqualizerEnabled) ContextCompat.getColor(this.context, R.color.white)
                    else Color.parseColor("#808080")
                )

                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    (2 * sliderHeight).toInt()
                ).apply {
                    topMargin = dpToPx(16)
                    bottomMargin = dpToPx(16)
                }

                val paddingValue = dpToPx(16)
                setPadding(paddingValue, 0, paddingValue, 0)

                // The fromUser check skips changes made in code by updateBandLevels. Input counts
                // only when the effect is on and the user is PRO. The label shows millibels
                // divided by 100 with integer division, so -250 shows as "-2 dB".
                addOnChangeListener { _, value, fromUser ->
                    if (fromUser && isEqualizerEnabled) {
                        if (proVersionManager.isProVersion()) {
                            try {
                                equalizer?.setBandLevel(i.toShort(), value.toInt().toShort())
                                levelText.text = "${value.toInt() / 100} dB"
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }

            val freqText = TextView(this).apply {
                text = freqLabel
                textSize = 12f
                setTextColor(ContextCompat.getColor(this.context, R.color.text_primary))
                gravity = Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = dpToPx(4)
                }
            }

            // This order fixes the child indices 0, 1 and 2 that updateBandLevels and the switch
            // listener depend on.
            bandLayout.addView(levelText)
            bandLayout.addView(bandSlider)
            bandLayout.addView(freqText)
            binding.bandsContainer.addView(bandLayout)
        }
    }

    /**
     * Reads each band level from the effect and writes it into the column at the same index.
     * Columns that are missing or of an unexpected type are skipped through the safe casts.
     */
    private fun updateBandLevels() {
        val numberOfBands = equalizer?.numberOfBands ?: 0
        for (i in 0 until numberOfBands) {
            val level = equalizer?.getBandLevel(i.toShort()) ?: 0
            val bandLayout = binding.bandsContainer.getChildAt(i) as? LinearLayout
            val bandSlider = bandLayout?.getChildAt(1) as? Slider
            bandSlider?.value = level.toFloat()
            (bandLayout?.getChildAt(0) as? TextView)?.text = "${level.toInt() / 100} dB"
        }
    }

    /**
     * The save comes first, because it reads band levels from the effect, and those must be read
     * before release.
     */
    override fun onDestroy() {
        if (proVersionManager.isProVersion()) {
            saveEqualizerState()
        }
        super.onDestroy()
        // After release the effect must not be used again. Nothing in this activity touches it
        // after this call.
        equalizer?.release()
    }

    /**
     * Truncates toward zero. At density 2.75, 16 dp gives 44 px and 2 dp gives 5 px (5.5
     * truncated).
     */
    private fun dpToPx(dp: Int): Int {
        val displayMetrics = resources.displayMetrics
        return (dp * displayMetrics.density).toInt()
    }
}
