/*
 * Binds the activity_audio_boost layout to typed fields. Both inflate overloads inflate without
 * attaching, add the root to the parent only when asked, and pass it to bind. bind finds the six
 * child views by id in a fixed order and returns them with the root, which must be a LinearLayout.
 */
package com.example.audioplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.audioplayer.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Holds the views of the activity_audio_boost layout. Every field is non-null because bind throws
 * rather than build an instance with a view missing.
 */
public final class ActivityAudioBoostBinding implements ViewBinding {
  /**
   * Only reachable through getRoot, which returns it as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnClose;

  @NonNull
  public final Slider sliderBass;

  @NonNull
  public final Slider sliderVirtualizer;

  @NonNull
  public final SwitchMaterial switchBoost;

  /**
   * Typed as plain View, so only View members are available without a cast.
   */
  @NonNull
  public final View switchHint;

  @NonNull
  public final TextView tvBoostTitle;

  private ActivityAudioBoostBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnClose,
      @NonNull Slider sliderBass,
      @NonNull Slider sliderVirtualizer,
      @NonNull SwitchMaterial switchBoost,
      @NonNull View switchHint,
      @NonNull TextView tvBoostTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.sliderBass = sliderBass;
    this.sliderVirtualizer = sliderVirtualizer;
    this.switchBoost = switchBoost;
    this.switchHint = switchHint;
    this.tvBoostTitle = tvBoostTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAudioBoostBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root's layout_ attributes have no parent to build layout
    // params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAudioBoostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while attaching is false still lets the inflater build layout params from
    // it; adding the view happens below instead.
    View root = inflater.inflate(R.layout.activity_audio_boost, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAudioBoostBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error message.
    int id;
    // The labelled block ends in a return only when every view was found; any break falls through
    // to the error below.
    missingId: {
      id = R.id.btnClose;
      // findChildViewById looks among the root's descendants. A null here means the layout has no
      // view with this id.
      MaterialButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.sliderBass;
      Slider sliderBass = ViewBindings.findChildViewById(rootView, id);
      if (sliderBass == null) {
        break missingId;
      }

      id = R.id.sliderVirtualizer;
      Slider sliderVirtualizer = ViewBindings.findChildViewById(rootView, id);
      if (sliderVirtualizer == null) {
        break missingId;
      }

      id = R.id.switchBoost;
      SwitchMaterial switchBoost = ViewBindings.findChildViewById(rootView, id);
      if (switchBoost == null) {
        break missingId;
      }

      id = R.id.switchHint;
      View switchHint = ViewBindings.findChildViewById(rootView, id);
      if (switchHint == null) {
        break missingId;
      }

      id = R.id.tvBoostTitle;
      TextView tvBoostTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBoostTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a root of another type throws ClassCastException.
      return new ActivityAudioBoostBinding((LinearLayout) rootView, btnClose, sliderBass, sliderVirtualizer, switchBoost, switchHint, tvBoostTitle);
    }
    // The full resource name, e.g. com.example.audioplayer:id/sliderBass, identifies the view that
    // was missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view is reported, since the lookup stops at the first break.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
