/*
 * Wraps a Material alert dialog that edits the auto-pause settings: an on/off checkbox, a pause
 * count, and a minimum and maximum pause length. The constructor fills the fields from the current
 * values and hides the numeric fields while the checkbox is off. Saving checks the numbers only
 * when pauses are enabled, then passes all four values to the listener and closes the dialog. If a
 * check fails, the dialog stays open with an error on the first bad field.
 */
package com.example.audioplayer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.example.audioplayer.databinding.DialogPauseBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class PauseDialog(
    context: Context,
    private val listener: PauseDialogListener,
    private val currentEnabled: Boolean,
    private val currentPauseCount: Int,
    private val currentMinPauseDuration: Int,
    private val currentMaxPauseDuration: Int
) {
    /**
     * Inflated once, and the dialog built below uses its root as its view.
     */
    private var binding: DialogPauseBinding = DialogPauseBinding.inflate(LayoutInflater.from(context))
    private val dialog: AlertDialog

    init {
        binding.checkboxPauseSettings.isChecked = currentEnabled
        binding.etPauseCount.setText(currentPauseCount.toString())
        binding.etMinPauseDuration.setText(currentMinPauseDuration.toString())
        binding.etMaxPauseDuration.setText(currentMaxPauseDuration.toString())
        // Applied once for the starting state, since the listener below fires only on later
        // changes.
        updateFieldsVisibility(currentEnabled)
        binding.checkboxPauseSettings.setOnCheckedChangeListener { _, isChecked ->
            updateFieldsVisibility(isChecked)
        }
        binding.btnSave.setOnClickListener {
            val enabled = binding.checkboxPauseSettings.isChecked
            // Empty or non-numeric text becomes 0, and with pauses off these zeros reach the
            // listener unchecked.
            val pauseCount = binding.etPauseCount.text.toString().toIntOrNull() ?: 0
            val minDuration = binding.etMinPauseDuration.text.toString().toIntOrNull() ?: 0
            val maxDuration = binding.etMaxPauseDuration.text.toString().toIntOrNull() ?: 0
            // Checks run in field order and stop at the first failure, so only one error shows per
            // click.
            if (enabled) {
                if (pauseCount <= 0) {
                    binding.etPauseCount.error = "Введите количество пауз"
                    return@setOnClickListener
                }
                if (minDuration <= 0) {
                    binding.etMinPauseDuration.error = "Введите минимальную длительность"
                    return@setOnClickListener
                }
                if (maxDuration <= 0) {
                    binding.etMaxPauseDuration.error = "Введите максимальную длительность"
                    return@setOnClickListener
                }
                // Equal minimum and maximum pass, since only a maximum below the minimum is
                // rejected.
                if (maxDuration < minDuration) {
                    binding.etMaxPauseDuration.error = "Максимальная длительность должна быть больше минимальной"
                    return@setOnClickListener
                }
            }
            listener.onPauseSettingsChanged(enabled, pauseCount, minDuration, maxDuration)
            // dismiss() uses dialog, which is assigned at the end of init; clicks can only arrive
            // after show(), so it is set by then.
            dismiss()
        }
        dialog = MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialog_Rounded)
            .setView(binding.root)
            .create()
    }

    /**
     * Shows or hides all numeric fields with their label and guide text together, and GONE also
     * frees their layout space.
     */
    private fun updateFieldsVisibility(isVisible: Boolean) {
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.pauseCountLayout.visibility = visibility
        binding.minPauseDurationLayout.visibility = visibility
        binding.maxPauseDurationLayout.visibility = visibility
        binding.pauseDurationLabel.visibility = visibility
        binding.pauseGuideText.visibility = visibility
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
