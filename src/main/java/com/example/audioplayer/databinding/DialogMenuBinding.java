/*
 * Collects typed references to the menu entries of the dialog_menu layout, whose root is a
 * ScrollView. It holds fourteen LinearLayout rows and fourteen TextView titles, and each row field
 * has a title field with the same suffix, such as menuItemTimer and tvMenuItemTitleTimer. The
 * inflate overloads inflate the layout and pass its root to bind. bind checks all twenty-eight ids
 * in field order and either builds the holder or throws, naming the first id missing, so no
 * instance exists with only part of the menu found.
 */
package com.example.audioplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.audioplayer.R;

/**
 * Fields are public and final, so callers read views directly, for example to set a listener on a
 * row or text on its title, without any further lookup.
 */
public final class DialogMenuBinding implements ViewBinding {
  /**
   * Held as a ScrollView so getRoot can return that type; bind casts the root to it.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Row containers come first, in the order About, AudioBoost, AudioBoostFromMenu, Club, Download,
   * Equalizer, EqualizerFromMenu, Exit, Key, PauseSettings, Remote, SaveList, Timer, Update; the
   * title fields repeat that same order.
   */
  @NonNull
  public final LinearLayout menuItemAbout;

  @NonNull
  public final LinearLayout menuItemAudioBoost;

  /**
   * AudioBoost and AudioBoostFromMenu are two distinct views with distinct ids; each is looked up
   * separately and either can be the missing one reported.
   */
  @NonNull
  public final LinearLayout menuItemAudioBoostFromMenu;

  @NonNull
  public final LinearLayout menuItemClub;

  @NonNull
  public final LinearLayout menuItemDownload;

  @NonNull
  public final LinearLayout menuItemEqualizer;

  /**
   * Likewise separate from menuItemEqualizer, with its own id and its own title field.
   */
  @NonNull
  public final LinearLayout menuItemEqualizerFromMenu;

  @NonNull
  public final LinearLayout menuItemExit;

  @NonNull
  public final LinearLayout menuItemKey;

  @NonNull
  public final LinearLayout menuItemPauseSettings;

  @NonNull
  public final LinearLayout menuItemRemote;

  @NonNull
  public final LinearLayout menuItemSaveList;

  @NonNull
  public final LinearLayout menuItemTimer;

  @NonNull
  public final LinearLayout menuItemUpdate;

  /**
   * Each title is found by its own id anywhere under the root, not inside its row, so bind does
   * not check that a title actually sits within the row with the same suffix.
   */
  @NonNull
  public final TextView tvMenuItemTitleAbout;

  @NonNull
  public final TextView tvMenuItemTitleAudioBoost;

  @NonNull
  public final TextView tvMenuItemTitleAudioBoostFromMenu;

  @NonNull
  public final TextView tvMenuItemTitleClub;

  @NonNull
  public final TextView tvMenuItemTitleDownload;

  @NonNull
  public final TextView tvMenuItemTitleEqualizer;

  @NonNull
  public final TextView tvMenuItemTitleEqualizerFromMenu;

  @NonNull
  public final TextView tvMenuItemTitleExit;

  @NonNull
  public final TextView tvMenuItemTitleKey;

  @NonNull
  public final TextView tvMenuItemTitlePauseSettings;

  @NonNull
  public final TextView tvMenuItemTitleRemote;

  @NonNull
  public final TextView tvMenuItemTitleSaveList;

  @NonNull
  public final TextView tvMenuItemTitleTimer;

  @NonNull
  public final TextView tvMenuItemTitleUpdate;

  /**
   * Takes twenty-nine parameters: the root, then fourteen rows, then fourteen titles, in the same
   * order bind passes them. Swapping two arguments of the same type would still compile but would
   * wire a view to the wrong field.
   */
  private DialogMenuBinding(@NonNull ScrollView rootView, @NonNull LinearLayout menuItemAbout,
      @NonNull LinearLayout menuItemAudioBoost, @NonNull LinearLayout menuItemAudioBoostFromMenu,
      @NonNull LinearLayout menuItemClub, @NonNull LinearLayout menuItemDownload,
      @NonNull LinearLayout menuItemEqualizer, @NonNull LinearLayout menuItemEqualizerFromMenu,
      @NonNull LinearLayout menuItemExit, @NonNull LinearLayout menuItemKey,
      @NonNull LinearLayout menuItemPauseSettings, @NonNull LinearLayout menuItemRemote,
      @NonNull LinearLayout menuItemSaveList, @NonNull LinearLayout menuItemTimer,
      @NonNull LinearLayout menuItemUpdate, @NonNull TextView tvMenuItemTitleAbout,
      @NonNull TextView tvMenuItemTitleAudioBoost,
      @NonNull TextView tvMenuItemTitleAudioBoostFromMenu, @NonNull TextView tvMenuItemTitleClub,
      @NonNull TextView tvMenuItemTitleDownload, @NonNull TextView tvMenuItemTitleEqualizer,
      @NonNull TextView tvMenuItemTitleEqualizerFromMenu, @NonNull TextView tvMenuItemTitleExit,
      @NonNull TextView tvMenuItemTitleKey, @NonNull TextView tvMenuItemTitlePauseSettings,
      @NonNull TextView tvMenuItemTitleRemote, @NonNull TextView tvMenuItemTitleSaveList,
      @NonNull TextView tvMenuItemTitleTimer, @NonNull TextView tvMenuItemTitleUpdate) {
    this.rootView = rootView;
    this.menuItemAbout = menuItemAbout;
    this.menuItemAudioBoost = menuItemAudioBoost;
    this.menuItemAudioBoostFromMenu = menuItemAudioBoostFromMenu;
    this.menuItemClub = menuItemClub;
    this.menuItemDownload = menuItemDownload;
    this.menuItemEqualizer = menuItemEqualizer;
    this.menuItemEqualizerFromMenu = menuItemEqualizerFromMenu;
    this.menuItemExit = menuItemExit;
    this.menuItemKey = menuItemKey;
    this.menuItemPauseSettings = menuItemPauseSettings;
    this.menuItemRemote = menuItemRemote;
    this.menuItemSaveList = menuItemSaveList;
    this.menuItemTimer = menuItemTimer;
    this.menuItemUpdate = menuItemUpdate;
    this.tvMenuItemTitleAbout = tvMenuItemTitleAbout;
    this.tvMenuItemTitleAudioBoost = tvMenuItemTitleAudioBoost;
    this.tvMenuItemTitleAudioBoostFromMenu = tvMenuItemTitleAudioBoostFromMenu;
    this.tvMenuItemTitleClub = tvMenuItemTitleClub;
    this.tvMenuItemTitleDownload = tvMenuItemTitleDownload;
    this.tvMenuItemTitleEqualizer = tvMenuItemTitleEqualizer;
    this.tvMenuItemTitleEqualizerFromMenu = tvMenuItemTitleEqualizerFromMenu;
    this.tvMenuItemTitleExit = tvMenuItemTitleExit;
    this.tvMenuItemTitleKey = tvMenuItemTitleKey;
    this.tvMenuItemTitlePauseSettings = tvMenuItemTitlePauseSettings;
    this.tvMenuItemTitleRemote = tvMenuItemTitleRemote;
    this.tvMenuItemTitleSaveList = tvMenuItemTitleSaveList;
    this.tvMenuItemTitleTimer = tvMenuItemTitleTimer;
    this.tvMenuItemTitleUpdate = tvMenuItemTitleUpdate;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // The narrowed return type lets callers use ScrollView methods on the root without a cast.
    return rootView;
  }

  @NonNull
  public static DialogMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached and the root's layout params from the XML are not
    // resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachment off, so the returned view is the ScrollView root itself; the
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.dialog_menu, parent, false);
    // A null parent with attachToParent true fails at addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMenuBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // With twenty-eight lookups, a layout missing several ids reports only the earliest in this
    // order. For example, if menuItemKey and tvMenuItemTitleAbout are both missing, menuItemKey is
    // named because rows are checked before titles.
    missingId: {
      id = R.id.menuItemAbout;
      LinearLayout menuItemAbout = ViewBindings.findChildViewById(rootView, id);
      if (menuItemAbout == null) {
        break missingId;
      }

      id = R.id.menuItemAudioBoost;
      LinearLayout menuItemAudioBoost = ViewBindings.findChildViewById(rootView, id);
      if (menuItemAudioBoost == null) {
        break missingId;
      }

      id = R.id.menuItemAudioBoostFromMenu;
      LinearLayout menuItemAudioBoostFromMenu = ViewBindings.findChildViewById(rootView, id);
      if (menuItemAudioBoostFromMenu == null) {
        break missingId;
      }

      id = R.id.menuItemClub;
      LinearLayout menuItemClub = ViewBindings.findChildViewById(rootView, id);
      if (menuItemClub == null) {
        break missingId;
      }

      id = R.id.menuItemDownload;
      LinearLayout menuItemDownload = ViewBindings.findChildViewById(rootView, id);
      if (menuItemDownload == null) {
        break missingId;
      }

      id = R.id.menuItemEqualizer;
      LinearLayout menuItemEqualizer = ViewBindings.findChildViewById(rootView, id);
      if (menuItemEqualizer == null) {
        break missingId;
      }

      id = R.id.menuItemEqualizerFromMenu;
      LinearLayout menuItemEqualizerFromMenu = ViewBindings.findChildViewById(rootView, id);
      if (menuItemEqualizerFromMenu == null) {
        break missingId;
      }

      id = R.id.menuItemExit;
      LinearLayout menuItemExit = ViewBindings.findChildViewById(rootView, id);
      if (menuItemExit == null) {
        break missingId;
      }

      id = R.id.menuItemKey;
      LinearLayout menuItemKey = ViewBindings.findChildViewById(rootView, id);
      if (menuItemKey == null) {
        break missingId;
      }

      id = R.id.menuItemPauseSettings;
      LinearLayout menuItemPauseSettings = ViewBindings.findChildViewById(rootView, id);
      if (menuItemPauseSettings == null) {
        break missingId;
      }

      id = R.id.menuItemRemote;
      LinearLayout menuItemRemote = ViewBindings.findChildViewById(rootView, id);
      if (menuItemRemote == null) {
        break missingId;
      }

      id = R.id.menuItemSaveList;
      LinearLayout menuItemSaveList = ViewBindings.findChildViewById(rootView, id);
      if (menuItemSaveList == null) {
        break missingId;
      }

      id = R.id.menuItemTimer;
      LinearLayout menuItemTimer = ViewBindings.findChildViewById(rootView, id);
      if (menuItemTimer == null) {
        break missingId;
      }

      id = R.id.menuItemUpdate;
      LinearLayout menuItemUpdate = ViewBindings.findChildViewById(rootView, id);
      if (menuItemUpdate == null) {
        break missingId;
      }

      // Titles are checked only after all fourteen rows have been found, so a missing title is
      // reported only when no row is missing.
      id = R.id.tvMenuItemTitleAbout;
      TextView tvMenuItemTitleAbout = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuItemTitleAbout == null) {
        break missingId;
      }

      id = R.id.tvMenuItemTitleAudioBoost;
      TextView tvMenuItemTitleAudioBoost = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuItemTitleAudioBoost == null) {
        break missingId;
      }

      id = R.id.tvMenuItemTitleAudioBoostFromMenu;
      TextView tvMenuItemTitleAudioBoostFromMenu = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuItemTitleAudioBoostFromMenu == null) {
        break missingId;
      }

      id = R.id.tvMenuItemTitleClub;
      TextView tvMenuItemTitleClub = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuItemTitleClub == null) {
        break missingId;
      }

      id = R.id.tvMenuItemTitleDownload;
      TextView tvMenuItemTitleDownload = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuItemTitleDownload == null) {
        break missingId;
      }

      id = R.id.tvMenuItemTitleEqualizer;
      TextView tvMenuItemTitleEqualizer = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuItemTitleEqualizer == null) {
        break missingId;
      }

      id = R.id.tvMenuItemTitleEqualizerFromMenu;
      TextView tvMenuItemTitleEqualizerFromMenu = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuItemTitleEqualizerFromMenu == null) {
        break missingId;
      }

      id = R.id.tvMenuItemTitleExit;
      TextView tvMenuItemTitleExit = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuItemTitleExit == null) {
        break missingId;
      }

      id = R.id.tvMenuItemTitleKey;
      TextView tvMenuItemTitleKey = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuItemTitleKey == null) {
        break missingId;
      }

      id = R.id.tvMenuItemTitlePauseSettings;
      TextView tvMenuItemTitlePauseSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuItemTitlePauseSettings == null) {
        break missingId;
      }

      id = R.id.tvMenuItemTitleRemote;
      TextView tvMenuItemTitleRemote = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuItemTitleRemote == null) {
        break missingId;
      }

      id = R.id.tvMenuItemTitleSaveList;
      TextView tvMenuItemTitleSaveList = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuItemTitleSaveList == null) {
        break missingId;
      }

      id = R.id.tvMenuItemTitleTimer;
      TextView tvMenuItemTitleTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuItemTitleTimer == null) {
        break missingId;
      }

      id = R.id.tvMenuItemTitleUpdate;
      TextView tvMenuItemTitleUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuItemTitleUpdate == null) {
        break missingId;
      }

      // The cast to ScrollView comes after all lookups; a layout whose root is another type fails
      // here with a ClassCastException rather than with the missing-view message.
      return new DialogMenuBinding((ScrollView) rootView, menuItemAbout, menuItemAudioBoost,
          menuItemAudioBoostFromMenu, menuItemClub, menuItemDownload, menuItemEqualizer,
          menuItemEqualizerFromMenu, menuItemExit, menuItemKey, menuItemPauseSettings,
          menuItemRemote, menuItemSaveList, menuItemTimer, menuItemUpdate, tvMenuItemTitleAbout,
          tvMenuItemTitleAudioBoost, tvMenuItemTitleAudioBoostFromMenu, tvMenuItemTitleClub,
          tvMenuItemTitleDownload, tvMenuItemTitleEqualizer, tvMenuItemTitleEqualizerFromMenu,
          tvMenuItemTitleExit, tvMenuItemTitleKey, tvMenuItemTitlePauseSettings,
          tvMenuItemTitleRemote, tvMenuItemTitleSaveList, tvMenuItemTitleTimer,
          tvMenuItemTitleUpdate);
    }
    // id holds the first failing id. Its resource name is used so the message shows the entry name
    // rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing inside bind means a missing row or title is reported when the binding is created,
    // before any field can be read.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
