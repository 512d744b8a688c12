/*
 * Wraps the item_preset layout, whose root is itself a single TextView, so the binding holds one
 * view under two names: getRoot returns it and presetName refers to the same object. The inflate
 * overloads inflate the layout and hand its root to bind.
 */
package com.example.audioplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.audioplayer.R;

public final class ItemPresetBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Same object as rootView; bind does no child lookup to find it.
   */
  @NonNull
  public final TextView presetName;

  private ItemPresetBinding(@NonNull TextView rootView, @NonNull TextView presetName) {
    this.rootView = rootView;
    this.presetName = presetName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPresetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPresetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_preset, parent, false);
    // Precondition: parent must be non-null whenever attachToParent is true, since addView is
    // called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPresetBinding bind(@NonNull View rootView) {
    // Explicit check because the casts below would let null through and build a binding whose
    // fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Cast instead of an id search: throws ClassCastException if the root view is not a TextView.
    TextView presetName = (TextView) rootView;

    return new ItemPresetBinding((TextView) rootView, presetName);
  }
}
