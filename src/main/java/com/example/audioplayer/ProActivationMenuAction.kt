/*
 * Invoking this action shows one of two dialogs, depending on whether ProVersionManager reports
 * PRO. If PRO is active, it shows a plain notice dialog. Otherwise it builds an ActivationManager
 * and opens the activation dialog through DialogUtils.
 */
package com.example.audioplayer

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Menu action: reports that PRO is already active, or opens the activation dialog
 */
internal class ProActivationMenuAction(
    private val proVersionManager: ProVersionManager,
    private val context: Context
) : () -> Unit {
    override operator fun invoke() {
        if (proVersionManager.isProVersion()) {
            MaterialAlertDialogBuilder(context)
                .setTitle("PRO версия")
                .setMessage("Программа уже активирована")
                .setPositiveButton("OK", null)
                .show()
        } else {
            // Only this branch casts the context. It must be both an Activity and a
            // LifecycleOwner, or a ClassCastException is thrown, and its lifecycleScope is handed
            // to the activation dialog.
            val activity = context as Activity
            val activationManager = ActivationManager(context)
            DialogUtils.showActivationDialog(
                activity, proVersionManager, activationManager, (context as LifecycleOwner).lifecycleScope,
                ActivationDialogAction(context)
            )
        }
    }
}
