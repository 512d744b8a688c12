/*
 * Builds one modal dialog that shows either an activate button or a reset button, depending on
 * whether the pro version is active. The constructor inflates the layout, sets the texts and the
 * button visibility from a single isProVersion check, wires both buttons, and then creates the
 * AlertDialog. Callers then use show and dismiss. Activation is handed to DialogUtils with a
 * callback that closes this dialog. Reset asks for confirmation, deactivates, and swaps the
 * buttons in place.
 */
package com.example.audioplayer

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.example.audioplayer.databinding.DialogProVersionBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ProVersionDialog(
    private val activity: AppCompatActivity,
    private val proVersionManager: ProVersionManager
) : LifecycleOwner {
    /**
     * The lifecycle is the activity's own, so anything scoped to this object ends when the
     * activity does.
     */
    override val lifecycle: Lifecycle
        get() = activity.lifecycle
    private var binding: DialogProVersionBinding = DialogProVersionBinding.inflate(LayoutInflater.from(activity))
    private val dialog: AlertDialog

    init {
        binding.titleText.text = "PRO версия"
        binding.descriptionText.text = "Получите доступ к полной версии приложения с расширенными функциями"

        // Visibility is read only once here; later changes to the pro state are not picked up,
        // except through the reset path.
        val isPro = proVersionManager.isProVersion()
        Log.d("ProVersionDialog", "isProVersion: $isPro")
        binding.btnActivate.visibility = if (isPro) View.GONE else View.VISIBLE
        binding.btnReset.visibility = if (isPro) View.VISIBLE else View.GONE
        Log.d("ProVersionDialog", "btnActivate visibility: ${binding.btnActivate.visibility}")
        Log.d("ProVersionDialog", "btnReset visibility: ${binding.btnReset.visibility}")

        binding.btnActivate.setOnClickListener {
            // Each click builds a fresh ActivationManager.
            val activationManager = ActivationManager(activity)
            DialogUtils.showActivationDialog(
                activity,
                proVersionManager,
                activationManager,
                activity.lifecycleScope
            ) { dismiss() }
        }

        binding.btnReset.setOnClickListener {
            showResetConfirmationDialog()
        }

        // The dialog is created after the listeners are attached; dismiss only touches it when a
        // click happens, which is after init has finished.
        dialog = MaterialAlertDialogBuilder(activity, R.style.MaterialAlertDialog_Rounded)
            .setView(binding.root)
            .create()
    }

    private fun showResetConfirmationDialog() {
        MaterialAlertDialogBuilder(activity)
            .setTitle("Сброс ключа")
            .setMessage("Вы действительно хотите сбросить ключ активации? После сброса приложение будет работать в режиме DEMO версии.")
            .setPositiveButton("Да") { _, _ ->
                // Deactivate the pro version
                proVersionManager.deactivateProVersion()
                // Swaps the buttons so the still-open dialog matches the demo state without being
                // rebuilt.
                binding.btnActivate.visibility = View.VISIBLE
                binding.btnReset.visibility = View.GONE
                
                MaterialAlertDialogBuilder(activity)
                    .setTitle("Ключ сброшен")
                    .setMessage("Ключ активации успешно сброшен. Приложение переключено в режим DEMO версии.")
                    .setPositiveButton("OK", null)
                    .show()
            }
            .setNegativeButton("Нет", null)
            .show()
    }

    /**
     * Shows the same dialog instance each time, with the buttons in whatever state they were last
     * left.
     */
    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
