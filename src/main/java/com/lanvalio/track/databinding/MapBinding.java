/*
 * Binds the map screen's CoordinatorLayout, which holds a MapView, several bottom-sheet containers
 * and custom dialog views. bind looks up each required child by id. Children that have their own
 * binding class are passed to that class's bind, so this binding exposes nested binding objects
 * instead of raw views for them. A missing id at this level ends in the shared missing-id
 * exception. A missing id inside a nested layout is thrown by the nested bind and leaves this
 * method directly.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.gms.maps.MapView;
import com.lanvalio.track.R;
import com.lanvalio.track.view.MapLocationPermission;
import com.lanvalio.track.view.TrackerBottomSheetBackgroundLocation;
import com.lanvalio.track.view.TrackerBottomSheetDialog;

public final class MapBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Nested binding whose root is the view with id map_banner_container inside this layout; its
   * children are reached through it.
   */
  @NonNull
  public final MapBannerBinding mapBannerContainer;

  @NonNull
  public final MapBottomsheetAltBinding mapBottomsheetAltContainer;

  /**
   * Custom view classes like this one are stored as found, with no nested binding, so their
   * internal views are not resolved here.
   */
  @NonNull
  public final TrackerBottomSheetBackgroundLocation mapBottomsheetLocationBackgroundDialogContainer;

  @NonNull
  public final MapLocationPermission mapBottomsheetLocationPermissionDialogContainer;

  @NonNull
  public final MapBottomsheetLowPowerBinding mapBottomsheetLowPowerContainer;

  @NonNull
  public final MapBottomsheetMainBinding mapBottomsheetMainContainer;

  /**
   * Plain View, so any view class with this id is accepted.
   */
  @NonNull
  public final View mapBottomsheetMainElevation;

  @NonNull
  public final TrackerBottomSheetDialog mapBottomsheetNotificationDialogContainer;

  /**
   * Kept as a raw FrameLayout rather than a nested binding; whatever it contains is not looked up
   * by bind.
   */
  @NonNull
  public final FrameLayout mapBottomsheetTrackerDownlinkContainer;

  /**
   * Same object as the root; bind fills it by casting rather than by id.
   */
  @NonNull
  public final CoordinatorLayout mapContainer;

  /**
   * The binding only stores this MapView, so forwarding its lifecycle calls such as onCreate and
   * onResume stays with the caller.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final PrivacyPolicyBinding privacyPolicyContainer;

  private MapBinding(@NonNull CoordinatorLayout rootView, @NonNull MapBannerBinding mapBannerContainer,
      @NonNull MapBottomsheetAltBinding mapBottomsheetAltContainer,
      @NonNull TrackerBottomSheetBackgroundLocation mapBottomsheetLocationBackgroundDialogContainer,
      @NonNull MapLocationPermission mapBottomsheetLocationPermissionDialogContainer,
      @NonNull MapBottomsheetLowPowerBinding mapBottomsheetLowPowerContainer,
      @NonNull MapBottomsheetMainBinding mapBottomsheetMainContainer,
      @NonNull View mapBottomsheetMainElevation,
      @NonNull TrackerBottomSheetDialog mapBottomsheetNotificationDialogContainer,
      @NonNull FrameLayout mapBottomsheetTrackerDownlinkContainer,
      @NonNull CoordinatorLayout mapContainer, @NonNull MapView mapView,
      @NonNull PrivacyPolicyBinding privacyPolicyContainer) {
    this.rootView = rootView;
    this.mapBannerContainer = mapBannerContainer;
    this.mapBottomsheetAltContainer = mapBottomsheetAltContainer;
    this.mapBottomsheetLocationBackgroundDialogContainer = mapBottomsheetLocationBackgroundDialogContainer;
    this.mapBottomsheetLocationPermissionDialogContainer = mapBottomsheetLocationPermissionDialogContainer;
    this.mapBottomsheetLowPowerContainer = mapBottomsheetLowPowerContainer;
    this.mapBottomsheetMainContainer = mapBottomsheetMainContainer;
    this.mapBottomsheetMainElevation = mapBottomsheetMainElevation;
    this.mapBottomsheetNotificationDialogContainer = mapBottomsheetNotificationDialogContainer;
    this.mapBottomsheetTrackerDownlinkContainer = mapBottomsheetTrackerDownlinkContainer;
    this.mapContainer = mapContainer;
    this.mapView = mapView;
    this.privacyPolicyContainer = privacyPolicyContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches; parent only supplies LayoutParams unless attachToParent is true, in
   * which case parent must be non-null.
   */
  @NonNull
  public static MapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves direct children first and hands included sections to their own bind methods in field
   * order. A null at this level breaks to the error path; any exception from a nested bind
   * propagates unchanged.
   */
  @NonNull
  public static MapBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.map_banner_container;
      // Found as a plain View so the nested bind can do its own casting and child lookups.
      View mapBannerContainer = rootView.findViewById(R.id.map_banner_container);
      if (mapBannerContainer == null) {
        break missingId;
      }
      MapBannerBinding binding_mapBannerContainer = MapBannerBinding.bind(mapBannerContainer);

      id = R.id.map_bottomsheet_alt_container;
      View mapBottomsheetAltContainer = rootView.findViewById(R.id.map_bottomsheet_alt_container);
      if (mapBottomsheetAltContainer == null) {
        break missingId;
      }
      // MapBottomsheetAltBinding.bind looks up nothing, so here the found view only needs to be a
      // FrameLayout.
      MapBottomsheetAltBinding binding_mapBottomsheetAltContainer = MapBottomsheetAltBinding.bind(mapBottomsheetAltContainer);

      id = R.id.map_bottomsheet_location_background_dialog_container;
      // The assignment casts to the custom view class; a view of another class with this id throws
      // ClassCastException, not the missing-id exception.
      TrackerBottomSheetBackgroundLocation mapBottomsheetLocationBackgroundDialogContainer = rootView.findViewById(R.id.map_bottomsheet_location_background_dialog_container);
      if (mapBottomsheetLocationBackgroundDialogContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_location_permission_dialog_container;
      MapLocationPermission mapBottomsheetLocationPermissionDialogContainer = rootView.findViewById(R.id.map_bottomsheet_location_permission_dialog_container);
      if (mapBottomsheetLocationPermissionDialogContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_low_power_container;
      View mapBottomsheetLowPowerContainer = rootView.findViewById(R.id.map_bottomsheet_low_power_container);
      if (mapBottomsheetLowPowerContainer == null) {
        break missingId;
      }
      MapBottomsheetLowPowerBinding binding_mapBottomsheetLowPowerContainer = MapBottomsheetLowPowerBinding.bind(mapBottomsheetLowPowerContainer);

      id = R.id.map_bottomsheet_main_container;
      View mapBottomsheetMainContainer = rootView.findViewById(R.id.map_bottomsheet_main_container);
      if (mapBottomsheetMainContainer == null) {
        break missingId;
      }
      MapBottomsheetMainBinding binding_mapBottomsheetMainContainer = MapBottomsheetMainBinding.bind(mapBottomsheetMainContainer);

      id = R.id.map_bottomsheet_main_elevation;
      View mapBottomsheetMainElevation = rootView.findViewById(R.id.map_bottomsheet_main_elevation);
      if (mapBottomsheetMainElevation == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_notification_dialog_container;
      TrackerBottomSheetDialog mapBottomsheetNotificationDialogContainer = rootView.findViewById(R.id.map_bottomsheet_notification_dialog_container);
      if (mapBottomsheetNotificationDialogContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_downlink_container;
      FrameLayout mapBottomsheetTrackerDownlinkContainer = rootView.findViewById(R.id.map_bottomsheet_tracker_downlink_container);
      if (mapBottomsheetTrackerDownlinkContainer == null) {
        break missingId;
      }

      // The root cast comes after nine lookups and four nested binds, so with a root of the wrong
      // type all of that work runs before ClassCastException.
      CoordinatorLayout mapContainer = (CoordinatorLayout) rootView;

      id = R.id.mapView;
      MapView mapView = rootView.findViewById(R.id.mapView);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.privacy_policy_container;
      View privacyPolicyContainer = rootView.findViewById(R.id.privacy_policy_container);
      if (privacyPolicyContainer == null) {
        break missingId;
      }
      // Last nested bind; a missing id inside the privacy layout is reported by
      // PrivacyPolicyBinding, not by this method.
      PrivacyPolicyBinding binding_privacyPolicyContainer = PrivacyPolicyBinding.bind(privacyPolicyContainer);

      // Passes the nested binding objects, not the raw container views, for the five included
      // sections; each raw view stays reachable through that binding's getRoot.
      return new MapBinding((CoordinatorLayout) rootView, binding_mapBannerContainer,
          binding_mapBottomsheetAltContainer, mapBottomsheetLocationBackgroundDialogContainer,
          mapBottomsheetLocationPermissionDialogContainer,
          binding_mapBottomsheetLowPowerContainer, binding_mapBottomsheetMainContainer,
          mapBottomsheetMainElevation, mapBottomsheetNotificationDialogContainer,
          mapBottomsheetTrackerDownlinkContainer, mapContainer, mapView,
          binding_privacyPolicyContainer);
    }
    // id names the direct child that was null; failures inside nested layouts never reach this
    // line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
