/*
 * Wraps the map_bottomsheet_low_power layout, whose root is a UIBottomSheetDialog view, in a
 * binding that exposes that root both through getRoot and as a public field. No children are
 * looked up, so binding fails only on a null view or on a root of another type.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.appkit.view.UIBottomSheetDialog;
import com.lanvalio.track.R;

public final class MapBottomsheetLowPowerBinding implements ViewBinding {
  @NonNull
  private final UIBottomSheetDialog rootView;

  @NonNull
  public final UIBottomSheetDialog mapBottomsheetLowPowerContainer;

  private MapBottomsheetLowPowerBinding(@NonNull UIBottomSheetDialog rootView,
      @NonNull UIBottomSheetDialog mapBottomsheetLowPowerContainer) {
    this.rootView = rootView;
    this.mapBottomsheetLowPowerContainer = mapBottomsheetLowPowerContainer;
  }

  @Override
  @NonNull
  public UIBottomSheetDialog getRoot() {
    return rootView;
  }

  @NonNull
  public static MapBottomsheetLowPowerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapBottomsheetLowPowerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so root is the layout root, which the cast in bind relies on.
    View root = inflater.inflate(R.layout.map_bottomsheet_low_power, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapBottomsheetLowPowerBinding bind(@NonNull View rootView) {
    // Explicit null check, because casting null succeeds and would otherwise let a null root into
    // the binding. It throws NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The container is the root itself. The cast throws ClassCastException for any other view
    // type.
    UIBottomSheetDialog mapBottomsheetLowPowerContainer = (UIBottomSheetDialog) rootView;

    return new MapBottomsheetLowPowerBinding((UIBottomSheetDialog) rootView,
        mapBottomsheetLowPowerContainer);
  }
}
