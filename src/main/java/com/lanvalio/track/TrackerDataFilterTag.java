/*
 * Base type for filter labels. It holds an immutable timestamp and an optional payload object set
 * by callers. Subclasses supply getDescription, which toString also uses, so each tag's text comes
 * from its own period rule.
 */
package com.lanvalio.track;

import com.google.common.base.MoreObjects;
import com.lanvalio.track.Util.TimeUtil;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

public abstract class TrackerDataFilterTag {
    // ..........................................................................................
    // Private variables
    // ..........................................................................................
    private final DateTime ts;

    /**
     * Payload attached by callers; it stays null until setObject is called.
     */
    private Object object = null;


    // ..........................................................................................
    // Constructor(s)
    // ..........................................................................................
    TrackerDataFilterTag(DateTime ts) {
        // The timestamp is fixed at construction; subclasses read it through getTimestamp when
        // building their text.
        this.ts = ts;
    }


    // ..........................................................................................
    // Get methods
    // ..........................................................................................
    public DateTime getTimestamp() {
        return ts;
    }

    public long getMillis() {
        // Epoch milliseconds of the timestamp; a null timestamp makes this throw.
        return ts.getMillis();
    }


    // ..........................................................................................
    // Set methods
    // ..........................................................................................
    public synchronized void setObject(Object object) {
        this.object = object;
    }


    // ..........................................................................................
    // Public NON-Synchronized get methods
    // ..........................................................................................
    public Object getObject() {
        return object;
    }


    // ..........................................................................................
    // Public methods
    // ..........................................................................................
    public boolean isToday() {
        // Delegates the same-day check against the current clock to TimeUtil.
        return TimeUtil.isToday(ts);
    }


    // ..........................................................................................
    // Abstract methods
    // ..........................................................................................
    public abstract String getDescription();


    // ..........................................................................................
    // Object overridden methods
    // ..........................................................................................
    @Override
    @Nonnull
    public String toString() {
        // Builds output in the form ClassName{description=...}; each call runs getDescription
        // again, which in subclasses uses their stored Context.
        return MoreObjects.toStringHelper(this)
                          .add("description", getDescription())
                          .toString();
    }
}
