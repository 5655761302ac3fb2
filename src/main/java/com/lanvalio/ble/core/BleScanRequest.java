/*
 * Describes one client's scan interest: service UUIDs, a minimum RSSI, addresses, an owner name
 * and whether results should come through a pending intent. It also carries a scan state that
 * moves between idle and running. Each request gets a random ID at construction, and the static
 * predicates and the owner transform let the scanner filter its request list and name owners in
 * logs.
 */
package com.lanvalio.ble.core;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Range;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class maps BLE advertising parameters, including RSSI. It also specifies
 * the interest of the owners in scan results for those parameters.
 */
class BleScanRequest {
    private static final int SCAN_STATE_PENDING = 0;
    private static final int SCAN_STATE_RUNNING = 1;
    private static final int SCAN_STATE_IDLE = -1;
    /**
     * Atomic, so isRunning and the other state checks can be read from any thread without locking
     * the request.
     */
    private final AtomicInteger mScanState = new AtomicInteger(SCAN_STATE_IDLE);
    private final String mOwner;
    private final int mRssi;
    /**
     * Closed lower bound with no upper bound: with rssi -80, readings of -80 and -75 pass and -85
     * fails.
     */
    private final Range<Integer> mRssiRange;
    /**
     * Parsed form of the service UUIDs, used to build system scan filters; null, empty or
     * malformed strings are dropped here but kept in mUuids.
     */
    private final ImmutableSet<UUID> mUUIDS;
    /**
     * Raw strings as given, matched exactly against the service UUID string the scanner extracts
     * from advertising records, so format and case must agree.
     */
    private final ImmutableSet<String> mUuids;
    private final List<String> mAddresses;
    private final String mRequestID;
    private final boolean mPassive;

    /**
     * Lets the scanner pick the requests whose scans are live, as in isScanning and when building
     * system filters.
     */
    static final Predicate<BleScanRequest> RunningFilter = new Predicate<BleScanRequest>() {
        @Override
        public boolean apply(final BleScanRequest input) {
            return input != null && input.isRunning();
        }
    };

    static final Function<BleScanRequest, String> OwnerTransform = new Function<BleScanRequest, String>() {
        @Override
        public String apply(final BleScanRequest input) {
            return (input != null) && (input.mOwner != null) && (!input.mOwner.isEmpty()) ?
                    input.mOwner : "unknown";
        }
    };

    /**
     * Selects requests that asked for passive delivery; if any recorded request matches, the
     * scanner runs its one shared scan through the pending intent.
     */
    static final Predicate<BleScanRequest> ForPendingIntentFilter = new Predicate<BleScanRequest>() {
        @Override
        public boolean apply(final BleScanRequest input) {
            return input != null && input.mPassive;
        }
    };


    /**
     * uuids may be null, giving two empty sets, but it must not contain null elements, because
     * ImmutableSet rejects them when mUuids is built.
     */
    BleScanRequest(final List<String> uuids, final int rssi, final List<String> addresses,
                   final String owner, final boolean passive) {
        mRssi = rssi;
        mRssiRange = Range.atLeast(rssi);
        mUUIDS = computeUUIDS(uuids);
        if (null == uuids) {
            mUuids = ImmutableSet.of();
        } else {
            mUuids = ImmutableSet.<String>builder().addAll(uuids).build();
        }
        // Generate a unique uuid
        mRequestID = UUID.randomUUID().toString();
        mAddresses = addresses;
        mOwner = owner;
        mPassive = passive;
    }

    String getRequestID() {
        return mRequestID;
    }

    ImmutableSet<UUID> getUUIDS() {
        return mUUIDS;
    }

    ImmutableSet<String> getUuids() {
        return mUuids;
    }

    boolean containsUuid(final String uuid) {
        return mUuids.contains(uuid);
    }

    int getRssi() {
        return mRssi;
    }

    boolean containsRssi(final int rssi) {
        return mRssiRange.contains(rssi);
    }

    List<String> getAddresses() {
        return mAddresses;
    }

    synchronized BleScanRequest setPending() {
        mScanState.set(SCAN_STATE_PENDING);
        return this;
    }

    boolean isPending() {
        return mScanState.get() == SCAN_STATE_PENDING;
    }

    synchronized BleScanRequest setIdle() {
        mScanState.set(SCAN_STATE_IDLE);
        return this;
    }

    boolean isIdle() {
        return mScanState.get() == SCAN_STATE_IDLE;
    }

    synchronized BleScanRequest setRunning() {
        mScanState.set(SCAN_STATE_RUNNING);
        return this;
    }

    boolean isRunning() {
        return mScanState.get() == SCAN_STATE_RUNNING;
    }

    /**
     * Identity is the random request ID alone, so two requests built from identical arguments are
     * never equal; list removal in the scanner relies on this to target one client's request.
     */
    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof BleScanRequest)) {
            return false;
        }
        BleScanRequest that = (BleScanRequest) other;
        return Objects.equal(this.mRequestID, that.mRequestID)
                ;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mUuids, mUUIDS, mRssi, mAddresses, mOwner, mRequestID);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mac", mAddresses)
                .add("services", mUuids)
                .add("rssi", mRssi)
                .add("state", toStringState())
                .add("passive", mPassive)
                .add("owner", mOwner)
                .toString();
    }

    private String toStringState() {
        switch (mScanState.get()) {
            case SCAN_STATE_IDLE:
                return "idle";
            case SCAN_STATE_PENDING:
                return "pending";
            case SCAN_STATE_RUNNING:
                return "running";
            default:
                return "unknown";
        }
    }

    /**
     * Skips null, empty and unparsable entries without error, so a list of an empty string, a
     * malformed string and one valid UUID yields a one-element set.
     */
    private static ImmutableSet<UUID> computeUUIDS(final List<String> uuids) {
        if (null == uuids || uuids.isEmpty()) {
            return ImmutableSet.of();
        }

        final ImmutableSet.Builder<UUID> builder = ImmutableSet.builder();
        for (String uuid : uuids) {
            if (null != uuid && !uuid.isEmpty()) {
                try {
                    builder.add(UUID.fromString(uuid));
                } catch (Throwable ignored) {
                    // Ignore uuid
                }
            }
        }
        return builder.build();
    }
}
