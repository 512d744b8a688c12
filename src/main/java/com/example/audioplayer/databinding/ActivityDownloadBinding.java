/*
 * Holds typed references to the views of the activity_download layout so callers reach them
 * without their own lookups. Callers get an instance from one of the two inflate methods, which
 * inflate the layout and pass its root to bind, or they call bind directly on a view tree that is
 * already inflated. bind looks up each of the fourteen required child ids in a fixed order. It
 * either builds the holder with all of them or throws, naming the first id it could not find, so
 * an instance never lacks a view.
 */
package com.example.audioplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.audioplayer.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * All fields are final and set once by the private constructor, so a binding always refers to the
 * single view tree it was bound to.
 */
public final class ActivityDownloadBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type narrows ViewBinding's View to
   * ConstraintLayout so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView audioListCard;

  @NonNull
  public final MaterialButton btnAbout;

  @NonNull
  public final MaterialButton btnBack;

  @NonNull
  public final MaterialButton btnEqualizer;

  @NonNull
  public final MaterialButton btnHome;

  @NonNull
  public final MaterialButton btnNextPage;

  @NonNull
  public final MaterialButton btnPause;

  @NonNull
  public final MaterialButton btnPrevPage;

  @NonNull
  public final MaterialCardView footer;

  @NonNull
  public final TextView pageInfoText;

  @NonNull
  public final MaterialCardView paginationLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Private, so bind is the only way to create an instance, and every argument has already been
   * checked for null by the time it gets here.
   */
  private ActivityDownloadBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView audioListCard, @NonNull MaterialButton btnAbout,
      @NonNull MaterialButton btnBack, @NonNull MaterialButton btnEqualizer,
      @NonNull MaterialButton btnHome, @NonNull MaterialButton btnNextPage,
      @NonNull MaterialButton btnPause, @NonNull MaterialButton btnPrevPage,
      @NonNull MaterialCardView footer, @NonNull TextView pageInfoText,
      @NonNull MaterialCardView paginationLayout, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.audioListCard = audioListCard;
    this.btnAbout = btnAbout;
    this.btnBack = btnBack;
    this.btnEqualizer = btnEqualizer;
    this.btnHome = btnHome;
    this.btnNextPage = btnNextPage;
    this.btnPause = btnPause;
    this.btnPrevPage = btnPrevPage;
    this.footer = footer;
    this.pageInfoText = pageInfoText;
    this.paginationLayout = paginationLayout;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached and the root's layout params from the XML are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root from the XML.
    // Attachment is always false here and is done by hand below, so bind receives the layout's own
    // root rather than the parent.
    View root = inflater.inflate(R.layout.activity_download, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView fails with a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Does not inflate anything, so it accepts any view tree whose root is a ConstraintLayout and
   * which contains all fourteen ids somewhere beneath that root.
   */
  @NonNull
  public static ActivityDownloadBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Order matters only for the error: if both btnBack and footer are absent, btnBack is checked
    // first, so the message names btnBack.
    missingId: {
      id = R.id.audioListCard;
      MaterialCardView audioListCard = ViewBindings.findChildViewById(rootView, id);
      if (audioListCard == null) {
        break missingId;
      }

      id = R.id.btnAbout;
      MaterialButton btnAbout = ViewBindings.findChildViewById(rootView, id);
      if (btnAbout == null) {
        break missingId;
      }

      id = R.id.btnBack;
      MaterialButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnEqualizer;
      MaterialButton btnEqualizer = ViewBindings.findChildViewById(rootView, id);
      if (btnEqualizer == null) {
        break missingId;
      }

      id = R.id.btnHome;
      MaterialButton btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btnNextPage;
      MaterialButton btnNextPage = ViewBindings.findChildViewById(rootView, id);
      if (btnNextPage == null) {
        break missingId;
      }

      id = R.id.btnPause;
      MaterialButton btnPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPause == null) {
        break missingId;
      }

      id = R.id.btnPrevPage;
      MaterialButton btnPrevPage = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevPage == null) {
        break missingId;
      }

      id = R.id.footer;
      MaterialCardView footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.pageInfoText;
      TextView pageInfoText = ViewBindings.findChildViewById(rootView, id);
      if (pageInfoText == null) {
        break missingId;
      }

      id = R.id.paginationLayout;
      MaterialCardView paginationLayout = ViewBindings.findChildViewById(rootView, id);
      if (paginationLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout; any other root type fails here with a
      // ClassCastException, even after every lookup has succeeded.
      return new ActivityDownloadBinding((ConstraintLayout) rootView, audioListCard, btnAbout,
          btnBack, btnEqualizer, btnHome, btnNextPage, btnPause, btnPrevPage, footer, pageInfoText,
          paginationLayout, progressBar, recyclerView, swipeRefresh);
    }
    // id still holds the value from the failed lookup, and getResourceName turns it into the
    // package:id/entry form so the message shows a name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers need no try block, and a layout that lacks a required
    // view fails at bind time rather than when the field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
