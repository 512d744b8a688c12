/*
 * Holds typed references to the views of one item_audio row, whose root is a LinearLayout. Either
 * inflate overload inflates the layout and passes its root to bind, which looks up every required
 * child by id and builds the instance through the private constructor; code that already has an
 * inflated view can call bind directly. Every field is final and set once in the constructor, so
 * an instance always refers to the same set of views of one row.
 */
package com.example.audioplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.audioplayer.R;
import com.google.android.material.button.MaterialButton;

public final class ItemAudioBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as LinearLayout rather
   * than plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnDelete;

  @NonNull
  public final ImageView imgAudioIcon;

  @NonNull
  public final ImageView imgExpandArrow;

  @NonNull
  public final LinearLayout pauseSettingsLayout;

  @NonNull
  public final HorizontalScrollView scrollViewFileName;

  @NonNull
  public final SeekBar seekBarCustomPause;

  @NonNull
  public final SeekBar seekBarCustomVolume;

  @NonNull
  public final TextView tvCustomPauseDuration;

  @NonNull
  public final TextView tvCustomVolume;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvPauseDuration;

  @NonNull
  public final TextView tvPauseDurationBottom;

  @NonNull
  public final TextView tvTapHint;

  @NonNull
  public final TextView tvVolumeBottom;

  @NonNull
  public final TextView tvVolumeLabel;

  private ItemAudioBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnDelete,
      @NonNull ImageView imgAudioIcon, @NonNull ImageView imgExpandArrow,
      @NonNull LinearLayout pauseSettingsLayout, @NonNull HorizontalScrollView scrollViewFileName,
      @NonNull SeekBar seekBarCustomPause, @NonNull SeekBar seekBarCustomVolume,
      @NonNull TextView tvCustomPauseDuration, @NonNull TextView tvCustomVolume,
      @NonNull TextView tvDuration, @NonNull TextView tvFileName,
      @NonNull TextView tvPauseDuration, @NonNull TextView tvPauseDurationBottom,
      @NonNull TextView tvTapHint, @NonNull TextView tvVolumeBottom,
      @NonNull TextView tvVolumeLabel) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.imgAudioIcon = imgAudioIcon;
    this.imgExpandArrow = imgExpandArrow;
    this.pauseSettingsLayout = pauseSettingsLayout;
    this.scrollViewFileName = scrollViewFileName;
    this.seekBarCustomPause = seekBarCustomPause;
    this.seekBarCustomVolume = seekBarCustomVolume;
    this.tvCustomPauseDuration = tvCustomPauseDuration;
    this.tvCustomVolume = tvCustomVolume;
    this.tvDuration = tvDuration;
    this.tvFileName = tvFileName;
    this.tvPauseDuration = tvPauseDuration;
    this.tvPauseDurationBottom = tvPauseDurationBottom;
    this.tvTapHint = tvTapHint;
    this.tvVolumeBottom = tvVolumeBottom;
    this.tvVolumeLabel = tvVolumeLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached
   * nowhere.
   */
  @NonNull
  public static ItemAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and attaches by hand afterwards, so root stays the
    // row's own LinearLayout rather than the parent that LayoutInflater returns when it attaches;
    // bind depends on getting that root.
    View root = inflater.inflate(R.layout.item_audio, parent, false);
    // Precondition: parent must be non-null whenever attachToParent is true, since addView is
    // called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAudioBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error message.
    int id;
    // Lookups run in field order and each sets id before searching, so only the first missing
    // child is reported and later ones are not checked.
    missingId: {
      id = R.id.btnDelete;
      MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.imgAudioIcon;
      ImageView imgAudioIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgAudioIcon == null) {
        break missingId;
      }

      id = R.id.imgExpandArrow;
      ImageView imgExpandArrow = ViewBindings.findChildViewById(rootView, id);
      if (imgExpandArrow == null) {
        break missingId;
      }

      id = R.id.pauseSettingsLayout;
      LinearLayout pauseSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (pauseSettingsLayout == null) {
        break missingId;
      }

      id = R.id.scrollViewFileName;
      HorizontalScrollView scrollViewFileName = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewFileName == null) {
        break missingId;
      }

      id = R.id.seekBarCustomPause;
      SeekBar seekBarCustomPause = ViewBindings.findChildViewById(rootView, id);
      if (seekBarCustomPause == null) {
        break missingId;
      }

      id = R.id.seekBarCustomVolume;
      SeekBar seekBarCustomVolume = ViewBindings.findChildViewById(rootView, id);
      if (seekBarCustomVolume == null) {
        break missingId;
      }

      id = R.id.tvCustomPauseDuration;
      TextView tvCustomPauseDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomPauseDuration == null) {
        break missingId;
      }

      id = R.id.tvCustomVolume;
      TextView tvCustomVolume = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomVolume == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvFileName;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tvPauseDuration;
      TextView tvPauseDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvPauseDuration == null) {
        break missingId;
      }

      id = R.id.tvPauseDurationBottom;
      TextView tvPauseDurationBottom = ViewBindings.findChildViewById(rootView, id);
      if (tvPauseDurationBottom == null) {
        break missingId;
      }

      id = R.id.tvTapHint;
      TextView tvTapHint = ViewBindings.findChildViewById(rootView, id);
      if (tvTapHint == null) {
        break missingId;
      }

      id = R.id.tvVolumeBottom;
      TextView tvVolumeBottom = ViewBindings.findChildViewById(rootView, id);
      if (tvVolumeBottom == null) {
        break missingId;
      }

      id = R.id.tvVolumeLabel;
      TextView tvVolumeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvVolumeLabel == null) {
        break missingId;
      }

      // Reached only when all sixteen children were found; the cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new ItemAudioBinding((LinearLayout) rootView, btnDelete, imgAudioIcon, imgExpandArrow,
          pauseSettingsLayout, scrollViewFileName, seekBarCustomPause, seekBarCustomVolume,
          tvCustomPauseDuration, tvCustomVolume, tvDuration, tvFileName, tvPauseDuration,
          tvPauseDurationBottom, tvTapHint, tvVolumeBottom, tvVolumeLabel);
    }
    // Turns the numeric id into its resource name for the message; for example, if btnDelete and
    // imgAudioIcon are found but imgExpandArrow is not, id still holds R.id.imgExpandArrow and the
    // message ends with that entry's full name in the package:id/imgExpandArrow form.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers of bind and of both inflate overloads need no throws
    // clause or try block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
