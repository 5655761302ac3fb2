/*
 * Keeps firmware chunks in a first-in, first-out queue for sending, and records start and end
 * timestamps for the transfer. Chunks are appended with add and taken from the head with get.
 * Progress compares the chunks already taken against all chunks ever added.
 */
package com.lanvalio.ble.upuzz;

import java.util.LinkedList;
import java.util.List;

public class FirmwareDataStream {
    private final List<FirmwareDataChunk> mDataStream = new LinkedList<>();
    private int mAddedDataCount = 0;
    private long mStartTime = 0L;
    private long mEndTime = 0L;

    protected FirmwareDataStream add(final FirmwareDataChunk firmwareDataChunk) {
        this.mDataStream.add(firmwareDataChunk);
        this.mAddedDataCount++;

        return this;
    }

    public int getAddDataCount() {
        return mAddedDataCount;
    }

    protected FirmwareDataChunk get() {
        if (mDataStream.isEmpty()) {
            return null;
        } else {
            // The removed chunk leaves the list for good, which is what makes it count as done in
            // getProgress.
            return mDataStream.remove(0);
        }
    }

    float getProgress() {
        if (this.mAddedDataCount <= 0) {
            return 0.0f;
        }
        // mAddedDataCount never goes down, so this is taken over added: with 10 added and 4 left,
        // (10 - 4) / 10 = 0.6.
        return (float) (mAddedDataCount - mDataStream.size()) / (float) mAddedDataCount;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    long getStartTime() {
        return this.mStartTime;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    long getEndTime() {
        return mEndTime;
    }

    public long getDuration() {
        // An end time of zero means the transfer has not finished, so the result is 0 rather than
        // a negative span.
        if (mEndTime != 0L) {
            return mEndTime - mStartTime;
        } else {
            return 0;
        }
    }

    boolean isEmpty() {
        return mDataStream.isEmpty();
    }
}
