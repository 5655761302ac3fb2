/*
 * Turns tracker values into user-facing text and images: long toasts from fixed string resources,
 * HTML-formatted distances and durations from format resources, and the battery badge on a tracker
 * avatar. A value goes from a number to a formatted HTML string, and then through Html.fromHtml
 * when a styled Spanned is wanted. All members are static and keep no state.
 */
package com.lanvalio.track.Util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.lanvalio.track.R;
import com.lanvalio.track.cloud.CloudTracker;

import org.joda.time.Duration;
import org.joda.time.Period;

/**
 * Helpers of the tracker screens: toasts, styled values and the tracker battery avatar.
 * The generic view helpers stand in {@link com.lanvalio.appkit.UIUtils}.
 */
public final class UIUtil {

    /**
     * Private so that the class is never instantiated.
     */
    private UIUtil() {
    }

    // ..........................................................................................
    // Toasts
    // ..........................................................................................
    public static void showToastNoNetwork(final Context context) {
        showToast(context, R.string.CLOUD_NO_INTERNET_CONNECTION);
    }

    public static void showToastContactAdmin(final Context context) {
        showToast(context, R.string.CONTACT_ADMIN);
    }

    public static void showToastSubscriptionExpired(final Context context) {
        showToast(context, R.string.TRK_SUBSCRIPTION_BANNER_FINISHED);
    }

    public static void showToastRequestLostModeError(final Context context) {
        showToast(context, R.string.LOST_MODE_REQUEST_ERROR);
    }

    public static void showToastNearbyTracker(final Context context) {
        showToast(context, R.string.TRACKER_NEARBY_REQUIRED);
    }

    public static void showToastBluetoothConnectionRetrying(final Context context) {
        showToast(context, R.string.BLE_CONNECTION_RETRYING);
    }

    /**
     * Every toast helper goes through here, so all of them use LENGTH_LONG.
     */
    private static void showToast(final Context context, @StringRes final int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    // ..........................................................................................
    // Styled values
    // ..........................................................................................

    /**
     * Format an HTML string resource with its arguments and style it.
     */
    public static Spanned getStyledText(final Context context, @StringRes final int formatResId,
                                        final Object... args) {
        // The arguments are inserted before the HTML is parsed, so any markup inside an argument
        // is parsed too.
        return Html.fromHtml(context.getString(formatResId, args));
    }

    /**
     * Get a distance in meters as HTML text: meters below one kilometer, else kilometers.
     */
    public static String getDistanceHtmlValue(final Context context, final double meters) {
        // Example: 850.4 m rounds to 850 in the meters format, and 999.6 m is still below the
        // threshold, so it rounds to 1000 and also uses the meters format.
        if (meters < 1000d) {
            return context.getString(R.string.DISTANCE_METERS_FMT, Math.round(meters));
        }
        // The kilometers are passed as a double, so 1500 m gives 1.5, and the format resource
        // decides the precision.
        return context.getString(R.string.DISTANCE_KILOMETERS_FMT, meters / 1000d);
    }

    public static Spanned getDistanceStyledValue(final Context context, final double meters) {
        return Html.fromHtml(getDistanceHtmlValue(context, meters));
    }

    /**
     * Get a duration as HTML text in hours and minutes.
     */
    public static String getPeriodHtmlValue(final Context context, final Duration duration) {
        // Only whole minutes are kept and seconds are dropped, so 59 min 59 s gives 59 and the
        // minutes format.
        final long minutes = duration.getStandardMinutes();
        if (minutes < 60) {
            return context.getString(R.string.TRACKER_ACTIVITY_SUBTITLE_DURATION_MINUTES_FMT, minutes);
        }
        // Example: 135 minutes gives 2 hours and 15 minutes.
        return context.getString(R.string.TRACKER_ACTIVITY_SUBTITLE_DURATION_HOURS_MINUTES_FMT,
                minutes / 60, minutes % 60);
    }

    public static String getPeriodHtmlValue(final Context context, final Period period) {
        // Joda's toStandardDuration throws for a period that holds months or years, so only
        // periods in weeks and smaller fields can be passed.
        return getPeriodHtmlValue(context, period.toStandardDuration());
    }

    public static Spanned getPeriodStyledValue(final Context context, final Duration duration) {
        return Html.fromHtml(getPeriodHtmlValue(context, duration));
    }

    // ..........................................................................................
    // Tracker battery
    // ..........................................................................................

    /**
     * Show the battery of a tracker on its avatar: expired subscription, charging, or the
     * battery level (0-100) as the level of the drawable. Hidden while the level is unknown.
     */
    public static void setTrackerBattery(@Nullable final CloudTracker tracker, final ImageView avatar) {
        // A negative battery means the level is unknown here. With no tracker the value is -1, and
        // the next check hides the avatar.
        final int battery = (tracker == null) ? -1 : tracker.getBattery();
        // INVISIBLE keeps the avatar's space in the layout. An expired subscription is still shown
        // when the level is unknown.
        if (tracker == null || (battery < 0 && !tracker.hasSubscriptionExpired())) {
            avatar.setVisibility(View.INVISIBLE);
            return;
        }
        avatar.setVisibility(View.VISIBLE);
        // Expiry wins over charging, and charging wins over the level.
        if (tracker.hasSubscriptionExpired()) {
            avatar.setImageResource(R.drawable.ic_tracker_battery_expired);
        } else if (tracker.hasBatteryCharging()) {
            avatar.setImageResource(R.drawable.ic_tracker_battery_charging);
        } else {
            avatar.setImageResource(R.drawable.ic_tracker_battery);
            // The level is set only on this drawable, so the expired and charging images ignore
            // it.
            avatar.setImageLevel(battery);
        }
    }
}
