package com.lanvalio.track.constants;

import android.content.Intent;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.lanvalio.appkit.UIBase;

import java.lang.annotation.Documented;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Intent and bundle keys used across the app, with helpers that detect tracker notifications and
 * support-feedback requests.
 */
public final class BundleKeys {
    public final static String TRACKER_ADDRESS_KEY = "com.lanvalio.track.address";
    public final static String TRACKER_BLUETOOTH_ALREADY_CONNECTED = "com.lanvalio.track.bluetooth.remotely_connected";
    public final static String TRACKER_SERIAL_KEY = "com.lanvalio.track.serial";
    public final static String TRACKER_INSTALL_KEY = "com.lanvalio.track.install";
    public final static String TRACKER_ACTIVITY_SUPPORT_KEY = "com.lanvalio.track.has_activity";

    // UI-related.
    public final static String UI_SCREEN_STATE_CHANGED_KEY = "com.lanvalio.track.ui.screen_state_changed";
    public final static String UI_SCREEN_STATE_BACKUP_KEY = "com.lanvalio.track.ui.screen_state_backup";

    // Notification.
    public final static String TRACKER_NOTIFY_LOW_POWER_KEY = "com.lanvalio.track.notification.low_power";
    public final static String TRACKER_NOTIFY_DEFAULT_KEY = "com.lanvalio.track.notification.default";
    public final static String TRACKER_NOTIFY_UPDATE_AVAILABLE_KEY = "com.lanvalio.track.notification.update_available";
    public final static String TRACKER_NOTIFY_VEHICLE_MOVE_KEY = "com.lanvalio.track.notification.vehicle_move";
    public final static String TRACKER_NOTIFY_VEHICLE_ORIENTATION_KEY = "com.lanvalio.track.notification.vehicle_orientation";
    public final static String TRACKER_NOTIFY_UPDATE_URL_KEY = "com.lanvalio.track.notification.update_url";

    /** Used to start the apps's feedback support screen. **/
    private static final String APP_SUPPORT_FEEDBACK_KEY = "com.lanvalio.track.support_feedback";

    // --------------------------------------------------------------------------------------------
    // Category - Holds information related to tracker notification type.

    @Documented
    public @interface TrackerNotifyCategory {}

    /**
     * Order matters: getTrackerNotificationKey returns the first key present.
     * TRACKER_NOTIFY_UPDATE_URL_KEY is not in this list and is never treated as a notification
     * type.
     */
    private static final FluentIterable<String> mNotificationKeys = FluentIterable.from(new ImmutableList.Builder<String>()
            .add(TRACKER_NOTIFY_LOW_POWER_KEY)
            .add(TRACKER_NOTIFY_DEFAULT_KEY)
            .add(TRACKER_NOTIFY_UPDATE_AVAILABLE_KEY)
            .add(TRACKER_NOTIFY_VEHICLE_MOVE_KEY)
            .add(TRACKER_NOTIFY_VEHICLE_ORIENTATION_KEY)
            .build());

    // --------------------------------------------------------------------------------------------

    /**
     * Does the intent hold a tracker notification ?
     * @param intent The intent.
     * @return Gives {@code true} if the given intent holds a tracker notification, {@code false} otherwise.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    public static boolean hasTrackerNotification(final @Nullable Intent intent) {
        // A notification intent needs both an action that is one of the notification keys and
        // extras that hold a tracker serial.
        if (intent == null || intent.getAction() == null) {
            return false;
        }

        final String action = intent.getAction();
        final Bundle bundle = intent.getExtras();

        return mNotificationKeys.contains(action)
                && bundle != null
                && bundle.containsKey(TRACKER_SERIAL_KEY);
    }

    // --------------------------------------------------------------------------------------------

    /**
     * Does the given UI contains a tracker notification intent?
     * @param ui The UI.
     * @return Gives {@code true} if the given UI contains a tracker notification, {@code false} otherwise.
     */
    public static boolean hasTrackerNotification(@Nonnull final UIBase ui) {
        // In the UI form, a key counts only when the value stored under it is a Bundle. Values of
        // any other type are ignored.
        return mNotificationKeys.anyMatch(new Predicate<String>() {
            @Override
            public boolean apply(@Nullable String key) {
                return key != null && ui.getKey(key) instanceof Bundle;
            }
        });
    }

    // --------- Support.

    /**
     * Checks if the given intent is a support/feedback request.
     * @param intent The current intent.
     * @return Gives {@code true} if the given intent contains a support feedback, {@code false} otherwise.
     */
    public static boolean hasSupportFeedback(@Nullable Intent intent) {
        // Matches only the exact path "/contact_us/", with the trailing slash. "/contact_us" does
        // not match.
        if (intent == null || intent.getData() == null) {
            return false;
        }

        final String path = intent.getData().getPath();
        return path != null && path.equals("/contact_us/");
    }

    /**
     * Does the given UI contains a flag to open the apps feedback support screen?
     * @param ui The UI to check.
     * @return Gives {@code true} if the given UI contains the apps feedback support key,
     *         {@code false} otherwise.
     */
    public static boolean hasSupportFeedback(@Nonnull final UIBase ui) {
        return ui.getBoolean(APP_SUPPORT_FEEDBACK_KEY);
    }

    /**
     * Sets whether to start the feedback support activity or not.
     * @param ui The UI.
     * @param value Whether or not to start the feedback support activity.
     */
    public static void setSupportFeedback(@Nonnull final UIBase ui, boolean value) {
        ui.putBoolean(APP_SUPPORT_FEEDBACK_KEY, value);
    }

    // --------- Notification category.

    /**
     * Gets the tracker notification type key.
     * @param ui The UI.
     * @return The type of the notification otherwise {@code null}.
     */
    public static @Nullable String getTrackerNotificationKey(@Nonnull final UIBase ui) {
        // When several notification keys hold a Bundle, the earliest in mNotificationKeys wins,
        // e.g. low power before default.
        Optional<String> key = mNotificationKeys.firstMatch(new Predicate<String>() {
            @Override
            public boolean apply(@Nullable String key) {
                return key != null && ui.getKey(key) instanceof Bundle;
            }
        });

        return key.orNull();
    }

    /**
     * Gets the tracker notification serial associated to the type.
     * @param bundle The bundle that corresponds to the notification type data if present in UI.
     * @return The serial of the tracker if present, {@link Optional#absent()} otherwise.
     */
    public static Optional<String> getTrackerNotificationSerial(final @Nullable Bundle bundle) {
        if (bundle != null) {
            // Absent when the bundle has no string under TRACKER_SERIAL_KEY.
            return Optional.fromNullable(bundle.getString(TRACKER_SERIAL_KEY));
        }
        return Optional.absent();
    }
}
