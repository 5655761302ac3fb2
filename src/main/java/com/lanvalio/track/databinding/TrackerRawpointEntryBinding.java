/*
 * Binds the tracker_rawpoint_entry layout: a RelativeLayout root with an avatar image, a check
 * box, and a name view of the project's TextViewAutoSizing class. The inflate overloads create the
 * layout and pass its root to bind. bind looks up the three children by id and builds the binding
 * only when all of them are present; otherwise it throws a NullPointerException naming the first
 * missing id.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;
import com.lanvalio.track.view.TextViewAutoSizing;

public final class TrackerRawpointEntryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * bind sets this to the root itself, so it is the same object getRoot returns.
   */
  @NonNull
  public final RelativeLayout trackerRawpointEntry;

  @NonNull
  public final ImageView trackerRawpointEntryAvatar;

  @NonNull
  public final CheckBox trackerRawpointEntryCheck;

  @NonNull
  public final TextViewAutoSizing trackerRawpointEntryName;

  private TrackerRawpointEntryBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout trackerRawpointEntry,
      @NonNull ImageView trackerRawpointEntryAvatar,
      @NonNull CheckBox trackerRawpointEntryCheck,
      @NonNull TextViewAutoSizing trackerRawpointEntryName) {
    this.rootView = rootView;
    this.trackerRawpointEntry = trackerRawpointEntry;
    this.trackerRawpointEntryAvatar = trackerRawpointEntryAvatar;
    this.trackerRawpointEntryCheck = trackerRawpointEntryCheck;
    this.trackerRawpointEntryName = trackerRawpointEntryName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackerRawpointEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerRawpointEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that bind receives its root. If attachToParent is true,
    // the root is added to parent afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.tracker_rawpoint_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackerRawpointEntryBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The root cast happens before any lookup, so a root of another class fails with
      // ClassCastException before any missing id can be reported.
      RelativeLayout trackerRawpointEntry = (RelativeLayout) rootView;

      id = R.id.tracker_rawpoint_entry_avatar;
      ImageView trackerRawpointEntryAvatar = rootView.findViewById(id);
      if (trackerRawpointEntryAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_rawpoint_entry_check;
      CheckBox trackerRawpointEntryCheck = rootView.findViewById(id);
      if (trackerRawpointEntryCheck == null) {
        break missingId;
      }

      // The result is cast to TextViewAutoSizing, so a view of any other class under this id
      // throws ClassCastException instead of being reported as missing.
      id = R.id.tracker_rawpoint_entry_name;
      TextViewAutoSizing trackerRawpointEntryName = rootView.findViewById(id);
      if (trackerRawpointEntryName == null) {
        break missingId;
      }

      return new TrackerRawpointEntryBinding((RelativeLayout) rootView, trackerRawpointEntry, trackerRawpointEntryAvatar, trackerRawpointEntryCheck, trackerRawpointEntryName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
