/*
 * Builds and shows the timer dialog. It reads saved on/off timers and the kids-time window from
 * shared preferences and loads them into 24-hour time pickers and switches. It locks the switches
 * when PRO is not active. While PRO is active, each switch toggle and each picker change persists
 * the whole form at once through DialogUtils.saveTimerSettings with the flag true. The Save button
 * persists with false and closes the dialog. All listeners share one binding, so every save is
 * handed every control, not just the one that changed.
 */
package com.example.audioplayer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.example.audioplayer.databinding.DialogTimerBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Menu action: shows the timer settings dialog (on/off timers and kids time)
 */
internal class TimerSettingsMenuAction(
    private val context: Context,
    private val proVersionManager: ProVersionManager
) : () -> Unit {
    override operator fun invoke() {
        val binding = DialogTimerBinding.inflate(LayoutInflater.from(context))
        // These keys and defaults decide what a first-time user sees: both timers off at 00:00,
        // and kids time off with a 13:00–15:00 window.
        val savedPrefs = context.getSharedPreferences(DialogUtils.PREFS_NAME, Context.MODE_PRIVATE)
        val timerOnEnabled = savedPrefs.getBoolean("timer_on_enabled", false)
        val timerOffEnabled = savedPrefs.getBoolean("timer_off_enabled", false)
        val timerOnHour = savedPrefs.getInt("timer_on_hour", 0)
        val timerOnMinute = savedPrefs.getInt("timer_on_minute", 0)
        val timerOffHour = savedPrefs.getInt("timer_off_hour", 0)
        val timerOffMinute = savedPrefs.getInt("timer_off_minute", 0)
        val kidsTimeEnabled = savedPrefs.getBoolean("kids_time_enabled", false)
        val kidsStartHour = savedPrefs.getInt("kids_start_hour", 13)
        val kidsStartMinute = savedPrefs.getInt("kids_start_minute", 0)
        val kidsEndHour = savedPrefs.getInt("kids_end_hour", 15)
        val kidsEndMinute = savedPrefs.getInt("kids_end_minute", 0)
        // Pickers are filled before any time-changed listener is attached, so loading saved values
        // does not trigger a save.
        binding.timePickerOn.hour = timerOnHour
        binding.timePickerOn.minute = timerOnMinute
        binding.timePickerOn.setIs24HourView(true)
        binding.timePickerOff.hour = timerOffHour
        binding.timePickerOff.minute = timerOffMinute
        binding.timePickerOff.setIs24HourView(true)
        // Switches are also restored before their listeners exist, so restoring a saved true shows
        // no message and saves nothing.
        binding.switchTimerOnEnabled.isChecked = timerOnEnabled
        binding.switchTimerOffEnabled.isChecked = timerOffEnabled
        binding.switchTimerOnEnabled.text =
            if (timerOnEnabled) "Включено" else "Включить"
        binding.switchTimerOffEnabled.text =
            if (timerOffEnabled) "Включено" else "Включить"
        binding.timePickerKidsStart.hour = kidsStartHour
        binding.timePickerKidsStart.minute = kidsStartMinute
        binding.timePickerKidsStart.setIs24HourView(true)
        binding.timePickerKidsEnd.hour = kidsEndHour
        binding.timePickerKidsEnd.minute = kidsEndMinute
        binding.timePickerKidsEnd.setIs24HourView(true)
        binding.switchKidsTimeEnabled.isChecked = kidsTimeEnabled
        binding.switchKidsTimeEnabled.text =
            if (kidsTimeEnabled) "Включено" else "Включить"
        // Without PRO, the switches are disabled and faded to half opacity. The hint views are
        // shown instead, and tapping any of them opens the PRO dialog.
        if (!proVersionManager.isProVersion()) {
            binding.switchTimerOnEnabled.isEnabled = false
            binding.switchTimerOffEnabled.isEnabled = false
            binding.switchKidsTimeEnabled.isEnabled = false
            binding.switchTimerOnEnabled.alpha = 0.5f
            binding.switchTimerOffEnabled.alpha = 0.5f
            binding.switchKidsTimeEnabled.alpha = 0.5f
            binding.switchTimerOnHint.visibility = View.VISIBLE
            binding.switchTimerOffHint.visibility = View.VISIBLE
            binding.switchKidsTimeHint.visibility = View.VISIBLE
            binding.switchTimerOnHint.setOnClickListener { DialogUtils.showProVersionDialog(context) }
            binding.switchTimerOffHint.setOnClickListener { DialogUtils.showProVersionDialog(context) }
            binding.switchKidsTimeHint.setOnClickListener { DialogUtils.showProVersionDialog(context) }
        } else {
            binding.switchTimerOnHint.visibility = View.GONE
            binding.switchTimerOffHint.visibility = View.GONE
            binding.switchKidsTimeHint.visibility = View.GONE
        }
        // A picker is editable only when its switch is on and PRO is active. For example,
        // timer_on_enabled saved as true on a non-PRO install still leaves the on-picker disabled
        // and faded.
        binding.timePickerOn.isEnabled = timerOnEnabled && proVersionManager.isProVersion()
        binding.timePickerOff.isEnabled = timerOffEnabled && proVersionManager.isProVersion()
        binding.timePickerKidsStart.isEnabled = kidsTimeEnabled && proVersionManager.isProVersion()
        binding.timePickerKidsEnd.isEnabled = kidsTimeEnabled && proVersionManager.isProVersion()
        DialogUtils.updateTimePickerAlpha(binding.timePickerOn, timerOnEnabled && proVersionManager.isProVersion())
        DialogUtils.updateTimePickerAlpha(binding.timePickerOff, timerOffEnabled && proVersionManager.isProVersion())
        DialogUtils.updateTimePickerAlpha(binding.timePickerKidsStart, kidsTimeEnabled && proVersionManager.isProVersion())
        DialogUtils.updateTimePickerAlpha(binding.timePickerKidsEnd, kidsTimeEnabled && proVersionManager.isProVersion())
        // PRO is checked again at tap time, not captured once. With PRO, the listener syncs the
        // picker's enabled state and fade, updates the label, saves, and shows a status message.
        binding.switchTimerOnEnabled.setOnCheckedChangeListener { buttonView, isChecked ->
            if (proVersionManager.isProVersion()) {
                binding.timePickerOn.isEnabled = isChecked
                DialogUtils.updateTimePickerAlpha(binding.timePickerOn, isChecked)
                buttonView.text = if (isChecked) "Включено" else "Включить"
                DialogUtils.saveTimerSettings(context, binding, true)
                val message = if (isChecked) "Таймеры включения активированы" else "Таймеры включения деактивированы"
                DialogUtils.showMessage(context, message)
            } else {
                // A non-PRO toggle is forced back off, so the switch never shows an enabled timer
                // without PRO.
                binding.switchTimerOnEnabled.isChecked = false
                buttonView.text = "Включить"
                DialogUtils.showProVersionDialog(context)
            }
        }
        binding.switchTimerOffEnabled.setOnCheckedChangeListener { buttonView, isChecked ->
            if (proVersionManager.isProVersion()) {
                binding.timePickerOff.isEnabled = isChecked
                DialogUtils.updateTimePickerAlpha(binding.timePickerOff, isChecked)
                buttonView.text = if (isChecked) "Включено" else "Включить"
                DialogUtils.saveTimerSettings(context, binding, true)
                val message = if (isChecked) "Таймеры выключения активированы" else "Таймеры выключения деактивированы"
                DialogUtils.showMessage(context, message)
            } else {
                binding.switchTimerOffEnabled.isChecked = false
                buttonView.text = "Включить"
                DialogUtils.showProVersionDialog(context)
            }
        }
        // One kids-time switch governs both the start and end pickers, which are enabled and faded
        // together.
        binding.switchKidsTimeEnabled.setOnCheckedChangeListener { buttonView, isChecked ->
            if (proVersionManager.isProVersion()) {
                binding.timePickerKidsStart.isEnabled = isChecked
                binding.timePickerKidsEnd.isEnabled = isChecked
                DialogUtils.updateTimePickerAlpha(binding.timePickerKidsStart, isChecked)
                DialogUtils.updateTimePickerAlpha(binding.timePickerKidsEnd, isChecked)
                buttonView.text = if (isChecked) "Включено" else "Включить"
                DialogUtils.saveTimerSettings(context, binding, true)
                val message = if (isChecked) "Детское время активировано" else "Детское время деактивировано"
                DialogUtils.showMessage(context, message)
            } else {
                binding.switchKidsTimeEnabled.isChecked = false
                buttonView.text = "Включить"
                DialogUtils.showProVersionDialog(context)
            }
        }
        // Time edits persist at once while PRO is active. The callback's own hour and minute are
        // ignored, and the binding is passed instead.
        binding.timePickerOn.setOnTimeChangedListener { view, hourOfDay, minute ->
            if (proVersionManager.isProVersion()) {
                DialogUtils.saveTimerSettings(context, binding, true)
            }
        }
        binding.timePickerOff.setOnTimeChangedListener { view, hourOfDay, minute ->
            if (proVersionManager.isProVersion()) {
                DialogUtils.saveTimerSettings(context, binding, true)
            }
        }
        // Start and end are saved independently. Nothing here checks that the end time falls after
        // the start time.
        binding.timePickerKidsStart.setOnTimeChangedListener { _, _, _ ->
            if (proVersionManager.isProVersion()) {
                DialogUtils.saveTimerSettings(context, binding, true)
            }
        }
        binding.timePickerKidsEnd.setOnTimeChangedListener { _, _, _ ->
            if (proVersionManager.isProVersion()) {
                DialogUtils.saveTimerSettings(context, binding, true)
            }
        }
        // No builder buttons are set; the layout's own Save and Cancel buttons are used instead.
        // They are wired after create() so their listeners can capture this dialog instance.
        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle("Таймеры")
            .setView(binding.root)
            .create()
        dialog.show()
        binding.btnSave.visibility = View.VISIBLE
        binding.btnCancel.visibility = View.VISIBLE
        binding.btnSave.setOnClickListener {
            // The Save button writes with the flag false, unlike the live saves, then closes the
            // dialog and confirms.
            DialogUtils.saveTimerSettings(context, binding, false)
            dialog.dismiss()
            DialogUtils.showMessage(context, "Настройки сохранены")
        }
        // Cancel only closes the dialog. Changes already auto-saved by the listeners while PRO was
        // active stay stored.
        binding.btnCancel.setOnClickListener { dialog.dismiss() }
    }
}
