package com.lanvalio.appkit;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * Utility class for manipulating timestamps.
 *
 */
public class TimestampUtils {

    //Format for parsing and displaying date and time
    private final static String defaultFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Shared by all callers and replaced by setDefaultFormat. It parses in UTC only once the
     * constructor, or setDefaultFormat, has set the zone.
     */
    private static DateFormat mSimpleDateFormat = new SimpleDateFormat(defaultFormat, Locale.US);
    /**
     * Uses the device's default locale and time zone (medium date, short time) for timestamps
     * outside the current week.
     */
    private final static DateFormat mDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    private static TimestampUtils instance = null;

    private TimestampUtils() {
        //timestamps are parsed in UTC
        mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static synchronized TimestampUtils getInstance() {
        if(instance == null) {
            instance = new TimestampUtils();
        }
        return instance;
    }
    /**
     * Convert an ISO 8601 timestamp into a Unix time.
     *
     * @param timestamp the timestamp to format
     *
     * @return the Unix epoch corresponding to the timestamp
     */
    public long timestampFromIso8601(final String timestamp) throws ParseException {
        //May throw an exception
        return mSimpleDateFormat.parse(timestamp).getTime();
    }

    /**
     * Set the default format
     *
     * @param format the format to set e.g. "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
     */
    public void setDefaultFormat(final String format) {
        // A null or empty format keeps the current one. An invalid pattern makes the
        // SimpleDateFormat constructor throw IllegalArgumentException, which also leaves the
        // current format unchanged.
        if(format != null && !format.isEmpty()) {
            mSimpleDateFormat = new SimpleDateFormat(format, Locale.US);
            mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }

    /**
     * Get the specified timestamp as text in format 'today HH:MM', 'yesterday HH:MM',
     * 'day_of_week HH:MM' or as a formatted date.
     *
     * @param timestamp the timestamp we want to get as text
     *
     * @return the timestamp as text
     */
    public String getTimestampAsText(final long timestamp) {

        //Create JODA date time
        DateTime dt = new DateTime(timestamp);
        //Extract JODA date only
        LocalDate date = dt.toLocalDate();
        //JODA date when week starts (Monday)
        LocalDate weekStart = date.minusDays(dt.getDayOfWeek() == DateTimeConstants.MONDAY ? 0 : dt.getDayOfWeek() - 1);

        //Create JODA date time of now
        DateTime now = DateTime.now();
        //Extract JODA date only
        LocalDate dateNow = now.toLocalDate();
        //Extract JODA dat of yesterday
        LocalDate dateYesterday = dateNow.minusDays(1);
        //JODA date when week starts (Monday)
        LocalDate weekStartNow = dateNow.minusDays(now.getDayOfWeek() == DateTimeConstants.MONDAY ? 0 : now.getDayOfWeek() - 1);

        //If message has been received Today, return only hour
        if(date.equals(dateNow)) {
            // The day tests use the device's default zone, so "today" and "yesterday" follow local
            // midnight. The checks run from most to least recent.
            return String.format("today %s", DateTimeFormat.shortTime().print(dt));
        }

        //If message has been received yesterday, return only hour
        if(date.equals(dateYesterday)) {
            return String.format("yesterday %s", DateTimeFormat.shortTime().print(dt));
        }

        //If message has been received during this week, return day of week and only hour
        if(weekStart.equals(weekStartNow)) {
            // Joda numbers Monday 1 to Sunday 7, so subtracting the day number minus 1 lands on
            // Monday; a Thursday, day 4, goes back three days. A later day of this week also
            // prints as a weekday.
            return String.format("%s %s", dt.dayOfWeek().getAsText(), DateTimeFormat.shortTime().print(dt));
        }

        //Otherwise return the formatted date
        return mDateFormat.format(dt.toDate());
    }
}
