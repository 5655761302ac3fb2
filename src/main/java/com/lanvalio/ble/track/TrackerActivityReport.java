package com.lanvalio.ble.track;

import com.google.common.base.MoreObjects;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * One activity report of the tracker, covering 30 minutes.
 * <ul>
 * <li>Byte 0: run (percent of the period)</li>
 * <li>Byte 1: walk (percent)</li>
 * <li>Byte 2: eat (percent)</li>
 * <li>Byte 3: other (percent)</li>
 * <li>Byte 4: not on pet (percent)</li>
 * <li>Byte 5: measured duration (minutes)</li>
 * </ul>
 * A report of a period that is not over yet holds only zeros.
 */
public class TrackerActivityReport {

    private static final int PERIOD_MINUTES = 30;

    private final DateTime mDateTime;
    private final int mRun;
    private final int mWalk;
    private final int mEat;
    private final int mOther;
    private final int mNotOnPet;
    private final int mDurationMinutes;

    /**
     * @param timestamp start of the period covered (ms)
     * @param buffer    the 6 bytes of the report, from its current position
     */
    TrackerActivityReport(long timestamp, ByteBuffer buffer) {
        // The reads follow the byte layout above and move the buffer forward by 6, so reports can
        // be read back to back. Fewer than 6 bytes left throws BufferUnderflowException.
        mDateTime = new DateTime(timestamp);
        // Masking reads each byte as 0..255.
        mRun = buffer.get() & 0xFF;
        mWalk = buffer.get() & 0xFF;
        mEat = buffer.get() & 0xFF;
        mOther = buffer.get() & 0xFF;
        mNotOnPet = buffer.get() & 0xFF;
        mDurationMinutes = buffer.get() & 0xFF;
    }

    public DateTime getDateTime() {
        return mDateTime;
    }

    public int getRun() {
        return mRun;
    }

    public int getWalk() {
        return mWalk;
    }

    public int getEat() {
        return mEat;
    }

    public int getOther() {
        return mOther;
    }

    public int getNotOnPet() {
        return mNotOnPet;
    }

    /**
     * @return the measured duration in ms
     */
    public long getDuration() {
        // Example: 30 minutes gives 1,800,000 ms.
        return TimeUnit.MINUTES.toMillis(mDurationMinutes);
    }

    /**
     * @return true if the shares add up to at most 100% of a period of at most 30 minutes
     */
    public boolean isValid() {
        // An all-zero report of an unfinished period passes. Example: 40+30+10+15+5 = 100 with 30
        // minutes is valid, a sum of 101 or 31 minutes is not.
        return (mRun + mWalk + mEat + mOther + mNotOnPet <= 100) && (mDurationMinutes <= PERIOD_MINUTES);
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("Report")
                          .add("ts", mDateTime)
                          .add("run", mRun)
                          .add("walk", mWalk)
                          .add("eat", mEat)
                          .add("other", mOther)
                          .add("notOnPet", mNotOnPet)
                          .add("min", mDurationMinutes)
                          .toString();
    }
}
