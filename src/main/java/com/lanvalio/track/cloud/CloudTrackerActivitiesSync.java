/*
 * Persists a sync cursor per tracker serial: a start time fixed to the clock when the cursor is
 * created, and an end time that callers move with setEnd and then store with save. last returns
 * the stored cursor with the latest start for a serial, or null when that serial has none.
 */
package com.lanvalio.track.cloud;

import com.google.common.base.MoreObjects;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.orm.util.NamingHelper;

import java.util.List;

import javax.annotation.Nonnull;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

public class CloudTrackerActivitiesSync extends SugarRecord {

    @SuppressWarnings("unused")
    public CloudTrackerActivitiesSync() {
        // start is final, so every constructor must assign it; this no-argument form has no clock
        // value to give and uses 0.
        start = 0;
    }

    /* package */ CloudTrackerActivitiesSync(final String serial) {
        // Start with current date
        start = System.currentTimeMillis();
        // A new cursor begins with end equal to start, so it covers no time span until setEnd
        // moves end.
        end = start;
        this.serial = serial;
    }

    private String serial = null;
    private long end = 0;
    private final long start;

    /**
     * Column names are derived from the field names so the query in last can name the serial and
     * start columns.
     */
    private static final transient String SERIAL_FIELD = NamingHelper.toSQLNameDefault("serial");
    private static final transient String START_FIELD = NamingHelper.toSQLNameDefault("start");

    /* package */CloudTrackerActivitiesSync setEnd(long ts) {
        end = ts;
        return this;
    }

    public long getEnd() { return end; }

    @Nonnull
    @Override
    public String toString() {
        final MoreObjects.ToStringHelper rv = MoreObjects.toStringHelper(this)
            .add("Tracker", serial)
            .add("Start", new LocalDateTime(start, DateTimeZone.UTC));
         
        // End is printed only after it has moved away from start, which hides it on a fresh
        // cursor.
        if (start != end) {
            return rv.add("End", new LocalDateTime(end, DateTimeZone.UTC)).toString();
        } else {
            return rv.toString();
        }
    }

    /* package */ static CloudTrackerActivitiesSync last(final String serial) {

        // Sorting by start descending and limiting to one row picks the most recently created
        // cursor for the serial.
        final String orderBy = String.format("%s DESC", START_FIELD);

        final List<CloudTrackerActivitiesSync> rv =
            Select.from(CloudTrackerActivitiesSync.class).where(Condition.prop(SERIAL_FIELD).eq(serial))
                .orderBy(orderBy).limit("1").list();

        return rv.isEmpty() ? null : rv.get(0);
    }
}
