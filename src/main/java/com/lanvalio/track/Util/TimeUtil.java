package com.lanvalio.track.Util;

import android.content.Context;
import android.text.format.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Date helpers of the tracker screens: day, week, month and year bounds, and localized texts.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    public static boolean isToday(final long timestamp) {
        // Both days are taken in the default time zone, so "today" follows the device clock and
        // zone.
        return new LocalDate(timestamp).equals(LocalDate.now());
    }

    public static boolean isToday(final DateTime dateTime) {
        return isToday(dateTime.getMillis());
    }

    /**
     * Check whether a timestamp falls in the same (ISO, Monday first) week as <code>today</code>.
     */
    public static boolean isThisWeek(final long timestamp, final DateTime today) {
        // Compares the Monday midnights of both weeks, so the time of day plays no part.
        return startDayOfWeek(timestamp).equals(startDayOfWeek(today.getMillis()));
    }

    public static DateTime startDayOfWeek(final long timestamp) {
        // Joda weeks run Monday to Sunday, so a Sunday gives the Monday six days earlier and a
        // Monday gives itself, at 00:00.
        return new DateTime(timestamp).dayOfWeek().withMinimumValue().withTimeAtStartOfDay();
    }

    public static DateTime endDayOfWeek(final long timestamp) {
        // The end is inclusive: Sunday at 23:59:59.999.
        return endOfDay(new DateTime(timestamp).dayOfWeek().withMaximumValue());
    }

    public static DateTime startDayOfMonth(final long timestamp) {
        return new DateTime(timestamp).dayOfMonth().withMinimumValue().withTimeAtStartOfDay();
    }

    public static DateTime endDayOfMonth(final long timestamp) {
        // withMaximumValue follows the month length: 28 to 31 days.
        return endOfDay(new DateTime(timestamp).dayOfMonth().withMaximumValue());
    }

    public static DateTime startDayOfYear(final long timestamp) {
        return new DateTime(timestamp).dayOfYear().withMinimumValue().withTimeAtStartOfDay();
    }

    public static DateTime endDayOfYear(final long timestamp) {
        return endOfDay(new DateTime(timestamp).dayOfYear().withMaximumValue());
    }

    /**
     * Get a timestamp as text with its time: "Today 14:05", "Yesterday 09:30", "Mon, Jun 3 18:00".
     */
    public static String getTimestampAsText(final Context context, final long timestamp) {
        return getTimestampAsText(context, timestamp, true);
    }

    /**
     * Get a timestamp as text: today and yesterday are named, other days are dated
     * (with the year when it is not the current one).
     *
     * @param withTime Whether to append the time of day.
     */
    public static String getTimestampAsText(final Context context, final long timestamp,
                                            final boolean withTime) {
        final LocalDate day = new LocalDate(timestamp);
        final LocalDate today = LocalDate.now();
        final String text;
        // Only these two days are named. The relative text with day resolution reads as "Today" or
        // "Yesterday".
        if (day.equals(today) || day.equals(today.minusDays(1))) {
            text = DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(),
                    DateUtils.DAY_IN_MILLIS).toString();
        } else {
            text = DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL);
        }
        if (!withTime) {
            return text;
        }
        // The time is formatted separately so that it is appended the same way in both branches.
        return text + " " + DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Get a range of days as text, such as "Jun 3 – 9" or "Dec 28, 2023 – Jan 3, 2024".
     */
    public static String getRangeAsText(final Context context, final long start, final long end) {
        return DateUtils.formatDateRange(context, start, end,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }

    private static DateTime endOfDay(final DateTime dateTime) {
        // 23:59:59.999 of the same day, so the end-of bounds include their whole last day.
        return dateTime.millisOfDay().withMaximumValue();
    }
}
