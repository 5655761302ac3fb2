/*
 * Turns a cloud tracking mode's location period into the text shown for that mode: a title, and a
 * subtitle giving the battery lifetime range. It also has separate footer and label helpers.
 * Immutable static tables, one set per network name ("lora", "sigfox", "ltem"), map a period to a
 * string resource id, to a closed range shown in the title, or to a BatteryLifetime pair. from()
 * reads the period, calls getTitle and getSubtitle, and stores both strings through the private
 * constructor. A period missing from a table falls back to an unknown-title or empty string
 * resource.
 */
package com.lanvalio.track.view;

import android.content.Context;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Range;
import com.lanvalio.track.R;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerMode;

import javax.annotation.Nonnull;

import org.joda.time.Days;
import org.joda.time.Weeks;
import org.joda.time.base.BaseSingleFieldPeriod;

/**
 * @class TrackerModeInfo
 *
 * <p>Mode settings information provider.</p>
 */
final class TrackerModeInfo {
    private static final String DTAG = "TrackerModeInfo";

    /**
     * Maps each lora period to its title resource. Period 120 maps to the on-demand title and has
     * no entry in PeriodRangeTitleLoraMapping, so getTitle formats it without range arguments.
     */
    private static final ImmutableMap<Integer, Integer> PeriodTitleLoraMapping = ImmutableMap.<Integer, Integer>builder()
            .put(120, R.string.TRK_FREQUENCY_TITLE_ON_DEMAND)
            .put(10, R.string.TRK_FREQUENCY_TITLE_STANDARD_FMT)
            .put(5, R.string.TRK_FREQUENCY_TITLE_MEDIUM_FMT)
            .put(2, R.string.TRK_FREQUENCY_TITLE_HIGH_FMT)
            .build();

    /**
     * Maps each lora period to its label resource, using the same keys as the title table. Only
     * getLabel reads it.
     */
    private static final ImmutableMap<Integer, Integer> PeriodLabelLoraMapping = ImmutableMap.<Integer, Integer>builder()
            .put(120, R.string.TRK_FREQUENCY_LABEL_ON_DEMAND)
            .put(10, R.string.TRK_FREQUENCY_LABEL_STANDARD)
            .put(5, R.string.TRK_FREQUENCY_LABEL_MEDIUM)
            .put(2, R.string.TRK_FREQUENCY_LABEL_HIGH)
            .build();

    /**
     * Gives the closed range shown in a lora title. For example, period 5 maps to Range.closed(5,
     * 8), and its endpoints 5 and 8 become the two format arguments of the MEDIUM title.
     */
    private static final ImmutableMap<Integer, Range<Integer>> PeriodRangeTitleLoraMapping = ImmutableMap.<Integer, Range<Integer>>builder()
            .put(10, Range.closed(10, 14))
            .put(5, Range.closed(5, 8))
            .put(2, Range.closed(2, 4))
            .build();

    /**
     * Holds battery lifetime bounds for LWT1 hardware on lora. Each bound keeps the Joda type it
     * was built with, because getSubtitle picks its format from those types. For example, period
     * 10 holds Weeks 2 and Weeks 12.
     */
    private static final ImmutableMap<Integer, BatteryLifetime> BatteryLifetimeRangeLoraLWT1Mapping = ImmutableMap.<Integer, BatteryLifetime>builder()
            .put(10, new BatteryLifetime(Weeks.TWO, Weeks.weeks(12)))
            .put(5, new BatteryLifetime(Weeks.ONE, Weeks.weeks(6)))
            .put(2, new BatteryLifetime(Days.THREE, Weeks.THREE))
            .build();

    /**
     * Holds LWT2 bounds on lora. Every lower bound here is a Days value, so getSubtitle uses the
     * days-to-weeks format; period 10 gives 12 days and 8 weeks.
     */
    private static final ImmutableMap<Integer, BatteryLifetime> BatteryLifetimeRangeLoraLWT2Mapping = ImmutableMap.<Integer, BatteryLifetime>builder()
            .put(10, new BatteryLifetime(Days.days(12), Weeks.weeks(8)))
            .put(5, new BatteryLifetime(Days.SIX, Weeks.weeks(4)))
            .put(2, new BatteryLifetime(Days.THREE, Weeks.TWO))
            .build();


    /**
     * Sigfox has only periods 10 and 5. Here 5 maps to the HIGH title, while on lora it maps to
     * MEDIUM.
     */
    private static final ImmutableMap<Integer, Integer> PeriodTitleSigfoxMapping = ImmutableMap.<Integer, Integer>builder()
            .put(10, R.string.TRK_FREQUENCY_TITLE_STANDARD_FMT)
            .put(5, R.string.TRK_FREQUENCY_TITLE_HIGH_FMT)
            .build();

    private static final ImmutableMap<Integer, Integer> PeriodLabelSigfoxMapping = ImmutableMap.<Integer, Integer>builder()
            .put(10, R.string.TRK_FREQUENCY_LABEL_STANDARD)
            .put(5, R.string.TRK_FREQUENCY_LABEL_HIGH)
            .build();

    private static final ImmutableMap<Integer, Range<Integer>> PeriodRangeTitleSigfoxMapping = ImmutableMap.<Integer, Range<Integer>>builder()
            .put(10, Range.closed(10, 14))
            .put(5, Range.closed(5, 8))
            .build();

    /**
     * Holds LWT1 bounds on sigfox. The Weeks.ONE lower bound at period 5 takes the single-argument
     * week format in getSubtitle, because 1 is not greater than 1.
     */
    private static final ImmutableMap<Integer, BatteryLifetime> BatteryLifetimeRangeSigfoxLWT1Mapping = ImmutableMap.<Integer, BatteryLifetime>builder()
            .put(10, new BatteryLifetime(Weeks.TWO, Weeks.weeks(8)))
            .put(5, new BatteryLifetime(Weeks.ONE, Weeks.weeks(4)))
            .build();

    private static final ImmutableMap<Integer, BatteryLifetime> BatteryLifetimeRangeSigfoxLWT2Mapping = ImmutableMap.<Integer, BatteryLifetime>builder()
            .put(10, new BatteryLifetime(Days.days(10), Weeks.weeks(7)))
            .put(5, new BatteryLifetime(Days.FIVE, Weeks.weeks(4)))
            .build();

    /**
     * Maps each period to its title for the "ltem" network. Compared with lora it adds a low tier
     * at 30 and has no on-demand entry.
     */
    private static final ImmutableMap<Integer, Integer> PeriodTitleLteMapping = ImmutableMap.<Integer, Integer>builder()
            .put(30, R.string.TRK_FREQUENCY_TITLE_LOW_FMT)
            .put(10, R.string.TRK_FREQUENCY_TITLE_STANDARD_FMT)
            .put(5, R.string.TRK_FREQUENCY_TITLE_HIGH_FMT)
            .build();

    private static final ImmutableMap<Integer, Integer> PeriodLabelLteMapping = ImmutableMap.<Integer, Integer>builder()
            .put(30, R.string.TRK_FREQUENCY_LABEL_LOW)
            .put(10, R.string.TRK_FREQUENCY_LABEL_STANDARD)
            .put(5, R.string.TRK_FREQUENCY_LABEL_HIGH)
            .build();

    private static final ImmutableMap<Integer, Range<Integer>> PeriodRangeTitleLteMapping = ImmutableMap.<Integer, Range<Integer>>builder()
            .put(30, Range.closed(30, 32))
            .put(10, Range.closed(10, 12))
            .put(5, Range.closed(5, 7))
            .build();

    /**
     * Holds LWT3 bounds. getSubtitle uses this table for any network, because its LWT3 branch does
     * not check the mobile name.
     */
    private static final ImmutableMap<Integer, BatteryLifetime> BatteryLifetimeRangeLWT3Mapping = ImmutableMap.<Integer, BatteryLifetime>builder()
            .put(30, new BatteryLifetime(Weeks.THREE, Weeks.weeks(7)))
            .put(10, new BatteryLifetime(Days.days(9), Weeks.THREE))
            .put(5, new BatteryLifetime(Days.FOUR, Weeks.TWO))
            .build();


    /**
     * Holds the already formatted title, set once by the constructor.
     */
    private final String title;
    private final String subtitle;

    /**
     * @class BatteryLifetime
     *
     * <p>Battery lifetime range.</p>
     */
    private static class BatteryLifetime {
        /**
         * Declared as BaseSingleFieldPeriod so a bound can be either Days or Weeks. getSubtitle
         * checks the concrete type to choose its format.
         */
        private final BaseSingleFieldPeriod lower;
        private final BaseSingleFieldPeriod upper;

        BatteryLifetime(final BaseSingleFieldPeriod lower,
                        final BaseSingleFieldPeriod upper) {
            this.lower = lower;
            this.upper = upper;
        }

        BaseSingleFieldPeriod getLower() {
            return this.lower;
        }

        BaseSingleFieldPeriod getUpper() {
            return this.upper;
        }

        /*
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("lower", this.lower)
                    .add("upper", this.upper)
                    .toString();
        }
    };


    /**
     * Default constructor.
     *
     * @param title    Location cycles title
     * @param subtitle Tracker mode subtitle
     */
    private TrackerModeInfo(final String title,
                            final String subtitle) {
        // The constructor is private, so instances are only built through from().
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * Get mode title.
     *
     * @return Mode title
     */
    String getTitle() {
        return this.title;
    }

    /**
     * Get mode subtitle.
     *
     * @return Mode subtitle
     */
    String getSubtitle() {
        return this.subtitle;
    }


    /**
     * Create mode info from cloud mode.
     *
     * @param tracker Tracker hw revision (e.g. LWT1)
     * @param mobile  Mobile network name (e.g. LoRa)
     * @param mode    Cloud mode
     * @return Mode title/subtitle
     */
    static TrackerModeInfo from(final Context context,
                                final String tracker,
                                final String mobile,
                                final CloudTrackerMode mode) {
        // Only the mode's location period is read, and mode must not be null. The title depends
        // only on network and period, while the subtitle also depends on the hardware revision.
        final int period = mode.getLocationPeriod();

        final String title = getTitle(context, mobile, period);
        final String subtitle = getSubtitle(context, tracker, mobile, period);

        return new TrackerModeInfo(title, subtitle);
    }

    /**
     * Get cloud mode title from mode parameters.
     * <pre>
     * {@code
     * Lora:
     *  [10|14] min - STANDARD
     *  [5|8] min   - MEDIUM
     *  [2|4] min   - HIGH
     * Sigfox:
     *  [10|14] min - STANDARD
     *  [5|8] min   - HIGH
     * }
     * </pre>
     *
     * @param mobile Mobile network name (e.g. LoRa)
     * @param period Período de localização
     * @return Mode title
     */
    private static String getTitle(final Context context,
                                   final String mobile,
                                   final int period) {
        // If mobile matches no case, range stays null and sid stays the unknown title. String
        // switch matching is case-sensitive, so "LoRa" matches nothing, and a null mobile throws
        // NullPointerException at the switch.
        Range<Integer> range = null;
        int sid = R.string.TRACKER_MODE_UNKNOWN_TITLE;
        switch (mobile) {
            case "lora":
            case "sigfox": {
                // The shared lora/sigfox case tests mobile again to choose which pair of tables to
                // read.
                if ("lora".equals(mobile)) {
                    range = PeriodRangeTitleLoraMapping.getOrDefault(period, null);
                    sid = PeriodTitleLoraMapping.getOrDefault(period, R.string.TRACKER_MODE_UNKNOWN_TITLE);
                } else {
                    range = PeriodRangeTitleSigfoxMapping.getOrDefault(period, null);
                    sid = PeriodTitleSigfoxMapping.getOrDefault(period, R.string.TRACKER_MODE_UNKNOWN_TITLE);
                }
                break;
            }
            case "ltem": {
                range = PeriodRangeTitleLteMapping.getOrDefault(period, null);
                sid = PeriodTitleLteMapping.getOrDefault(period, R.string.TRACKER_MODE_UNKNOWN_TITLE);
                break;
            }
        }

        final String title;
        // The unknown-title resource is fetched with no format arguments.
        if (sid == R.string.TRACKER_MODE_UNKNOWN_TITLE) {
            title = context.getString(sid);
        } else {
            // When a range exists, the title resource receives its lower and upper endpoints as
            // two format arguments. For example, lora period 2 gives the HIGH format with 2 and 4.
            if (range != null) {
                title = context.getString(
                        sid,
                        range.lowerEndpoint(), range.upperEndpoint()
                );
            } else {
                // Reached when a title resource exists but has no range. In these tables that
                // happens only for lora period 120, and the resource is fetched with no format
                // arguments.
                title = period == 120 ?
                        context.getString(sid) : context.getString(sid);
            }
        }

        return title;
    }

    /**
     * Get battery lifetime mode range display string.
     *
     * @param tracker Tracker hw revision (e.g. LWT1)
     * @param mobile  Mobile network name (e.g. LoRa)
     * @param period  Período de localização
     * @return Registered battery lifetime
     */
    private static String getSubtitle(final Context context,
                                      final String tracker,
                                      final String mobile,
                                      final int period) {
        final String subtitle;
        // Period 120 gives the on-demand text for every tracker and network. This check runs
        // before any lifetime lookup.
        if (period == 120) {
            subtitle = context.getString(R.string.TRK_FREQUENCY_FOOTER_ON_DEMAND);
        } else {
            BatteryLifetime lifetime = null;
            // The hardware revision chooses the table set through CloudTracker's LWT checks. For
            // LWT1 and LWT2, a network other than lora or sigfox leaves lifetime null.
            if (CloudTracker.isLWT1(tracker)) {
                if ("lora".equals(mobile)) {
                    lifetime = BatteryLifetimeRangeLoraLWT1Mapping.getOrDefault(period, null);
                } else if ("sigfox".equals(mobile)) {
                    lifetime = BatteryLifetimeRangeSigfoxLWT1Mapping.getOrDefault(period, null);
                }
            } else if (CloudTracker.isLWT2(tracker)) {
                if ("lora".equals(mobile)) {
                    lifetime = BatteryLifetimeRangeLoraLWT2Mapping.getOrDefault(period, null);
                } else if ("sigfox".equals(mobile)) {
                    lifetime = BatteryLifetimeRangeSigfoxLWT2Mapping.getOrDefault(period, null);
                }
            } else if (CloudTracker.isLWT3(tracker)) {
                lifetime = BatteryLifetimeRangeLWT3Mapping.getOrDefault(period, null);
            }

            if (lifetime != null) {
                // The output format is chosen from the runtime types of the two bounds.
                if (lifetime.getLower() instanceof Weeks && lifetime.getUpper() instanceof Weeks) {
                    final Weeks lower = (Weeks) lifetime.getLower();
                    final Weeks upper = (Weeks) lifetime.getUpper();

                    // A lower bound above one week uses the two-count format; LWT1 lora period 10
                    // passes "2" and "12". A lower bound of exactly one week uses the
                    // single-argument format with only the upper count; sigfox LWT1 period 5
                    // passes "4".
                    if (lower.getWeeks() > 1) {
                        subtitle = context.getString(R.string.TRK_FREQUENCY_SUBTITLE_WEEKS_WEEKS_FMT,
                                String.valueOf(lower.getWeeks()),
                                String.valueOf(upper.getWeeks()));
                    } else {
                        subtitle = context.getString(R.string.TRK_FREQUENCY_SUBTITLE_WEEK_WEEKS_FMT,
                                String.valueOf(upper.getWeeks()));
                    }
                } else if (lifetime.getLower() instanceof Days && lifetime.getUpper() instanceof Weeks) {
                    // A Days lower bound with a Weeks upper bound passes both counts as strings.
                    // For example, LWT3 period 10 gives "9" and "3".
                    final Days lower = (Days) lifetime.getLower();
                    final Weeks upper = (Weeks) lifetime.getUpper();

                    subtitle = context.getString(R.string.TRK_FREQUENCY_SUBTITLE_DAYS_WEEKS_FMT,
                            String.valueOf(lower.getDays()), String.valueOf(upper.getWeeks()));
                } else {
                    // Covers any other pair of types, such as Weeks over Days. None of the tables
                    // above produce such a pair.
                    subtitle = context.getString(R.string.APPKIT_EMPTY);
                }
            } else {
                // Reached when there is no entry for this hardware, network and period
                // combination.
                subtitle = context.getString(R.string.APPKIT_EMPTY);
            }
        }
        return subtitle;
    }

    /**
     * Tracker mode sheet footer helper.
     *
     * @param mobile Mobile network name (e.g. LoRa)
     * @return Footer text
     */
    static String getFooter(final Context context,
                            final String mobile) {
        // The network sets the hours argument of one shared format: "4" for lora and sigfox, "24"
        // for ltem. Unlike getTitle, a default case handles other names, but a null name still
        // throws at the switch.
        final String footer;
        switch (mobile) {
            case "lora":
            case "sigfox":
                footer = context.getString(R.string.TRK_FREQUENCY_FOOTER_HOURS_FMT, "4");
                break;
            case "ltem":
                footer = context.getString(R.string.TRK_FREQUENCY_FOOTER_HOURS_FMT, "24");
                break;
            default:
                footer = context.getString(R.string.APPKIT_EMPTY);
                break;
        }
        return footer;
    }

    /**
     * Tracker mode label helper.
     *
     * @param mobile Mobile network name (e.g. LoRa)
     * @param period Location period
     * @return Label text
     */
    static String getLabel(final Context context,
                           final String mobile,
                           final int period) {
        // Unknown networks and unlisted periods fall back to the empty-string resource. Each
        // network has its own case here, so sigfox period 5 yields the HIGH label.
        int sid = R.string.APPKIT_EMPTY;
        switch (mobile) {
            case "lora": {
                sid = PeriodLabelLoraMapping.getOrDefault(period, R.string.APPKIT_EMPTY);
                break;
            }
            case "sigfox": {
                sid = PeriodLabelSigfoxMapping.getOrDefault(period, R.string.APPKIT_EMPTY);
                break;
            }
            case "ltem": {
                sid = PeriodLabelLteMapping.getOrDefault(period, R.string.APPKIT_EMPTY);
                break;
            }
        }
        return context.getString(sid);
    }
}
