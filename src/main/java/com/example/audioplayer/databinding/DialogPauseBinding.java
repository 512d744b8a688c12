/*
 * Inflates the dialog_pause layout and binds its ten child views: a save button, a checkbox, three
 * text inputs each inside its own TextInputLayout, and two labels. The LinearLayout root is kept
 * with them. Callers either inflate, which creates the views and then calls bind, or call bind on
 * a view tree they already hold. Either way, bind looks up each id in a fixed order and stops at
 * the first absent one, throwing a NullPointerException that names it. When all ten are found, the
 * private constructor stores them, so a caller can read each text field and its wrapping layout
 * straight from the fields.
 */
package com.example.audioplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.audioplayer.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Holds the views of the dialog_pause layout. Every field is non-null because bind throws
 * rather than build an instance with a view missing.
 */
public final class DialogPauseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final CheckBox checkboxPauseSettings;

  @NonNull
  public final TextInputEditText etMaxPauseDuration;

  @NonNull
  public final TextInputEditText etMinPauseDuration;

  @NonNull
  public final TextInputEditText etPauseCount;

  @NonNull
  public final TextInputLayout maxPauseDurationLayout;

  @NonNull
  public final TextInputLayout minPauseDurationLayout;

  @NonNull
  public final TextInputLayout pauseCountLayout;

  @NonNull
  public final TextView pauseDurationLabel;

  @NonNull
  public final TextView pauseGuideText;

  /**
   * Private, so bind is the only caller. The argument order must match the order bind passes the
   * views in, because several parameters share a type. For example, swapping etMaxPauseDuration
   * and etMinPauseDuration would still compile, since both are TextInputEditText.
   */
  private DialogPauseBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnSave,
      @NonNull CheckBox checkboxPauseSettings,
      @NonNull TextInputEditText etMaxPauseDuration,
      @NonNull TextInputEditText etMinPauseDuration,
      @NonNull TextInputEditText etPauseCount,
      @NonNull TextInputLayout maxPauseDurationLayout,
      @NonNull TextInputLayout minPauseDurationLayout,
      @NonNull TextInputLayout pauseCountLayout,
      @NonNull TextView pauseDurationLabel,
      @NonNull TextView pauseGuideText) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.checkboxPauseSettings = checkboxPauseSettings;
    this.etMaxPauseDuration = etMaxPauseDuration;
    this.etMinPauseDuration = etMinPauseDuration;
    this.etPauseCount = etPauseCount;
    this.maxPauseDurationLayout = maxPauseDurationLayout;
    this.minPauseDurationLayout = minPauseDurationLayout;
    this.pauseCountLayout = pauseCountLayout;
    this.pauseDurationLabel = pauseDurationLabel;
    this.pauseGuideText = pauseGuideText;
  }

  /**
   * Returns the root exactly as bind received it, narrowed to LinearLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPauseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attaching, so the root has no container layout params
    // until something adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPauseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. The manual addView that follows does, and it throws if
    // attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.dialog_pause, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPauseBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error message.
    int id;
    // The checks run from btnSave to pauseGuideText. If both btnSave and pauseGuideText were
    // absent, the error would name btnSave, because the block is left at the first gap.
    missingId: {
      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.checkboxPauseSettings;
      CheckBox checkboxPauseSettings = ViewBindings.findChildViewById(rootView, id);
      if (checkboxPauseSettings == null) {
        break missingId;
      }

      id = R.id.etMaxPauseDuration;
      TextInputEditText etMaxPauseDuration = ViewBindings.findChildViewById(rootView, id);
      if (etMaxPauseDuration == null) {
        break missingId;
      }

      id = R.id.etMinPauseDuration;
      TextInputEditText etMinPauseDuration = ViewBindings.findChildViewById(rootView, id);
      if (etMinPauseDuration == null) {
        break missingId;
      }

      id = R.id.etPauseCount;
      TextInputEditText etPauseCount = ViewBindings.findChildViewById(rootView, id);
      if (etPauseCount == null) {
        break missingId;
      }

      id = R.id.maxPauseDurationLayout;
      // Each TextInputLayout is bound separately from its TextInputEditText, so both must carry
      // their own ids in the layout.
      TextInputLayout maxPauseDurationLayout = ViewBindings.findChildViewById(rootView, id);
      if (maxPauseDurationLayout == null) {
        break missingId;
      }

      id = R.id.minPauseDurationLayout;
      TextInputLayout minPauseDurationLayout = ViewBindings.findChildViewById(rootView, id);
      if (minPauseDurationLayout == null) {
        break missingId;
      }

      id = R.id.pauseCountLayout;
      TextInputLayout pauseCountLayout = ViewBindings.findChildViewById(rootView, id);
      if (pauseCountLayout == null) {
        break missingId;
      }

      id = R.id.pauseDurationLabel;
      TextView pauseDurationLabel = ViewBindings.findChildViewById(rootView, id);
      if (pauseDurationLabel == null) {
        break missingId;
      }

      id = R.id.pauseGuideText;
      TextView pauseGuideText = ViewBindings.findChildViewById(rootView, id);
      if (pauseGuideText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is given a root that is not a LinearLayout.
      return new DialogPauseBinding((LinearLayout) rootView, btnSave, checkboxPauseSettings, etMaxPauseDuration, etMinPauseDuration, etPauseCount, maxPauseDurationLayout, minPauseDurationLayout, pauseCountLayout, pauseDurationLabel, pauseGuideText);
    }
    // getResourceName turns the kept id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
