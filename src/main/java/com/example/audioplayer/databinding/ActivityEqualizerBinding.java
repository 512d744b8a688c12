/*
 * Binds the activity_equalizer layout to typed fields. inflate always inflates unattached, adds
 * the root to the parent itself only when attachToParent is true, and then calls bind. bind finds
 * the six child views by id, stops at the first one that is missing, and returns them with the
 * root, which must be a LinearLayout.
 */
package com.example.audioplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.audioplayer.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Holds the views of the activity_equalizer layout. Every field is non-null because bind throws
 * rather than build an instance with a view missing.
 */
public final class ActivityEqualizerBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bandsContainer;

  @NonNull
  public final MaterialButton btnProInfo;

  @NonNull
  public final AutoCompleteTextView presetSpinner;

  @NonNull
  public final SwitchMaterial switchEqualizer;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvEqualizerTitle;

  private ActivityEqualizerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bandsContainer,
      @NonNull MaterialButton btnProInfo,
      @NonNull AutoCompleteTextView presetSpinner,
      @NonNull SwitchMaterial switchEqualizer,
      @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvEqualizerTitle) {
    this.rootView = rootView;
    this.bandsContainer = bandsContainer;
    this.btnProInfo = btnProInfo;
    this.presetSpinner = presetSpinner;
    this.switchEqualizer = switchEqualizer;
    this.toolbar = toolbar;
    this.tvEqualizerTitle = tvEqualizerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEqualizerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attaching; the result has no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEqualizerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, so a given parent only supplies layout params; the add
    // happens below.
    View root = inflater.inflate(R.layout.activity_equalizer, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEqualizerBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error message.
    int id;
    // Found views stay local until all six are present; only then is the binding built.
    missingId: {
      id = R.id.bandsContainer;
      // The result is cast to LinearLayout on assignment, so a view of another type with this id
      // throws ClassCastException.
      LinearLayout bandsContainer = ViewBindings.findChildViewById(rootView, id);
      if (bandsContainer == null) {
        break missingId;
      }

      id = R.id.btnProInfo;
      MaterialButton btnProInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnProInfo == null) {
        break missingId;
      }

      id = R.id.presetSpinner;
      AutoCompleteTextView presetSpinner = ViewBindings.findChildViewById(rootView, id);
      if (presetSpinner == null) {
        break missingId;
      }

      id = R.id.switchEqualizer;
      SwitchMaterial switchEqualizer = ViewBindings.findChildViewById(rootView, id);
      if (switchEqualizer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvEqualizerTitle;
      TextView tvEqualizerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEqualizerTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here.
      return new ActivityEqualizerBinding((LinearLayout) rootView, bandsContainer, btnProInfo, presetSpinner, switchEqualizer, toolbar, tvEqualizerTitle);
    }
    // getResourceName yields package:type/entry, e.g. com.example.audioplayer:id/toolbar, for the
    // view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view is named; the views after it are never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
