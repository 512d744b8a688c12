/*
 * Inflates the dialog_timer layout and binds its twelve child views under a ScrollView root. These
 * are two buttons, three switches each paired with a hint view, and four time pickers. Both
 * inflate overloads end in bind, which looks up each id in a fixed order. If any lookup fails,
 * bind throws with that id's resource name. When every lookup succeeds, the private constructor
 * stores the views so a caller can read the switches and pickers together from one object.
 */
package com.example.audioplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.audioplayer.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Holds the views of the dialog_timer layout. Every field is non-null because bind throws
 * rather than build an instance with a view missing.
 */
public final class DialogTimerBinding implements ViewBinding {
  /**
   * The root here is a ScrollView, not a LinearLayout, so getRoot and the cast in bind use that
   * type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final SwitchMaterial switchKidsTimeEnabled;

  /**
   * The three hint fields are typed as plain View, so any kind of view with the matching id passes
   * the lookup.
   */
  @NonNull
  public final View switchKidsTimeHint;

  @NonNull
  public final SwitchMaterial switchTimerOffEnabled;

  @NonNull
  public final View switchTimerOffHint;

  @NonNull
  public final SwitchMaterial switchTimerOnEnabled;

  @NonNull
  public final View switchTimerOnHint;

  @NonNull
  public final TimePicker timePickerKidsEnd;

  @NonNull
  public final TimePicker timePickerKidsStart;

  @NonNull
  public final TimePicker timePickerOff;

  @NonNull
  public final TimePicker timePickerOn;

  /**
   * Private, and called only from bind. Arguments of the same type must stay in the same order as
   * in bind. Swapping timePickerOff and timePickerOn, for example, would compile and quietly
   * exchange the two pickers.
   */
  private DialogTimerBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnCancel,
      @NonNull MaterialButton btnSave,
      @NonNull SwitchMaterial switchKidsTimeEnabled,
      @NonNull View switchKidsTimeHint,
      @NonNull SwitchMaterial switchTimerOffEnabled,
      @NonNull View switchTimerOffHint,
      @NonNull SwitchMaterial switchTimerOnEnabled,
      @NonNull View switchTimerOnHint,
      @NonNull TimePicker timePickerKidsEnd,
      @NonNull TimePicker timePickerKidsStart,
      @NonNull TimePicker timePickerOff,
      @NonNull TimePicker timePickerOn) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.switchKidsTimeEnabled = switchKidsTimeEnabled;
    this.switchKidsTimeHint = switchKidsTimeHint;
    this.switchTimerOffEnabled = switchTimerOffEnabled;
    this.switchTimerOffHint = switchTimerOffHint;
    this.switchTimerOnEnabled = switchTimerOnEnabled;
    this.switchTimerOnHint = switchTimerOnHint;
    this.timePickerKidsEnd = timePickerKidsEnd;
    this.timePickerKidsStart = timePickerKidsStart;
    this.timePickerOff = timePickerOff;
    this.timePickerOn = timePickerOn;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView root exactly as bind received it.
    return rootView;
  }

  @NonNull
  public static DialogTimerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root carries no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. The manual addView attaches instead, and it throws when
    // attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.dialog_timer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTimerBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error message.
    int id;
    // Lookups run from btnCancel to timePickerOn. The error names the first id in that order that
    // is absent, even if later ones are absent too.
    missingId: {
      id = R.id.btnCancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.switchKidsTimeEnabled;
      SwitchMaterial switchKidsTimeEnabled = ViewBindings.findChildViewById(rootView, id);
      if (switchKidsTimeEnabled == null) {
        break missingId;
      }

      id = R.id.switchKidsTimeHint;
      View switchKidsTimeHint = ViewBindings.findChildViewById(rootView, id);
      if (switchKidsTimeHint == null) {
        break missingId;
      }

      id = R.id.switchTimerOffEnabled;
      SwitchMaterial switchTimerOffEnabled = ViewBindings.findChildViewById(rootView, id);
      if (switchTimerOffEnabled == null) {
        break missingId;
      }

      id = R.id.switchTimerOffHint;
      View switchTimerOffHint = ViewBindings.findChildViewById(rootView, id);
      if (switchTimerOffHint == null) {
        break missingId;
      }

      id = R.id.switchTimerOnEnabled;
      SwitchMaterial switchTimerOnEnabled = ViewBindings.findChildViewById(rootView, id);
      if (switchTimerOnEnabled == null) {
        break missingId;
      }

      id = R.id.switchTimerOnHint;
      View switchTimerOnHint = ViewBindings.findChildViewById(rootView, id);
      if (switchTimerOnHint == null) {
        break missingId;
      }

      id = R.id.timePickerKidsEnd;
      TimePicker timePickerKidsEnd = ViewBindings.findChildViewById(rootView, id);
      if (timePickerKidsEnd == null) {
        break missingId;
      }

      id = R.id.timePickerKidsStart;
      TimePicker timePickerKidsStart = ViewBindings.findChildViewById(rootView, id);
      if (timePickerKidsStart == null) {
        break missingId;
      }

      id = R.id.timePickerOff;
      TimePicker timePickerOff = ViewBindings.findChildViewById(rootView, id);
      if (timePickerOff == null) {
        break missingId;
      }

      id = R.id.timePickerOn;
      TimePicker timePickerOn = ViewBindings.findChildViewById(rootView, id);
      if (timePickerOn == null) {
        break missingId;
      }

      // Throws ClassCastException if bind receives a root that is not a ScrollView.
      return new DialogTimerBinding((ScrollView) rootView, btnCancel, btnSave, switchKidsTimeEnabled, switchKidsTimeHint, switchTimerOffEnabled, switchTimerOffHint, switchTimerOnEnabled, switchTimerOnHint, timePickerKidsEnd, timePickerKidsStart, timePickerOff, timePickerOn);
    }
    // getResourceName gives the package:type/entry name of the absent view for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
