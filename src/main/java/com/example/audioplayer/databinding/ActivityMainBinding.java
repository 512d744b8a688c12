/*
 * Inflates the activity_main layout and looks up its seven child views by id, keeping them with
 * the LinearLayout root in one object. Both inflate overloads end in bind, so the lookup and the
 * missing-view check run on every path. bind checks the ids in a fixed order. At the first one
 * that is not found under the root it throws with that id's resource name. Otherwise it casts the
 * root and passes every view to the private constructor, which is the only place an instance is
 * built.
 */
package com.example.audioplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.audioplayer.R;
import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of the activity_main layout. Every field is non-null because bind throws
 * rather than build an instance with a view missing.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAddFiles;

  @NonNull
  public final MaterialButton btnClearList;

  @NonNull
  public final MaterialButton btnMenu;

  @NonNull
  public final MaterialButton btnStart;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SeekBar seekBarTrackProgress;

  @NonNull
  public final TextView tvTimer;

  /**
   * Private, so an instance comes only from bind, after every lookup has succeeded, and each field
   * is assigned once here.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAddFiles,
      @NonNull MaterialButton btnClearList,
      @NonNull MaterialButton btnMenu,
      @NonNull MaterialButton btnStart,
      @NonNull RecyclerView recyclerView,
      @NonNull SeekBar seekBarTrackProgress,
      @NonNull TextView tvTimer) {
    this.rootView = rootView;
    this.btnAddFiles = btnAddFiles;
    this.btnClearList = btnClearList;
    this.btnMenu = btnMenu;
    this.btnStart = btnStart;
    this.recyclerView = recyclerView;
    this.seekBarTrackProgress = seekBarTrackProgress;
    this.tvTimer = tvTimer;
  }

  /**
   * Returns the root that bind received, typed as LinearLayout rather than the plain View the
   * ViewBinding interface declares.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root takes no layout params from a container and is attached
    // to nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here and the root is added by hand afterwards. As a result, a
    // null parent combined with attachToParent true fails at addView rather than inside the
    // inflater.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnAddFiles;
      // The search covers the views under rootView, so an id that belongs to a view outside this
      // layout still counts as missing.
      MaterialButton btnAddFiles = ViewBindings.findChildViewById(rootView, id);
      if (btnAddFiles == null) {
        break missingId;
      }

      id = R.id.btnClearList;
      MaterialButton btnClearList = ViewBindings.findChildViewById(rootView, id);
      if (btnClearList == null) {
        break missingId;
      }

      id = R.id.btnMenu;
      MaterialButton btnMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu == null) {
        break missingId;
      }

      id = R.id.btnStart;
      MaterialButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.seekBarTrackProgress;
      SeekBar seekBarTrackProgress = ViewBindings.findChildViewById(rootView, id);
      if (seekBarTrackProgress == null) {
        break missingId;
      }

      id = R.id.tvTimer;
      TextView tvTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvTimer == null) {
        break missingId;
      }

      // Throws ClassCastException if the view given to bind is not a LinearLayout, which can
      // happen when bind is called directly on some other view.
      return new ActivityMainBinding((LinearLayout) rootView, btnAddFiles, btnClearList, btnMenu, btnStart, recyclerView, seekBarTrackProgress, tvTimer);
    }
    // getResourceName gives the package:type/entry form, so the message names the view, not just
    // its number. When several views are missing, only the first in check order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
