package com.lanvalio.ble.upuzz;

import com.google.common.base.MoreObjects;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Firmware status core 1
 */
public class FirmwareStatusCore1 extends FirmwareStatusCore {
    private final int mReason;
    private final String mVersion;
    private final int mFirmwareID;

    /**
     * Constructor
     *
     * @param data Data raw
     */
    FirmwareStatusCore1(final byte[] data) {
        super(data);

        // Parsing runs in the constructor, so the packet needs at least six bytes for reason and
        // ID. A short version field only empties the version.
        mReason = parseReason();
        mVersion = parseVersion();
        mFirmwareID = parseFirmwareId();
    }

    /**
     * Get version of firmware update
     *
     * @return Version
     */
    public String getVersion() {
        return mVersion;
    }

    /**
     * Get firmware ID
     *
     * @return Firmware ID
     */
    @Override
    public int getFirmwareID() {
        // Returns the value cached at construction instead of parsing again.
        return mFirmwareID;
    }

    /**
     * Get reason of firmware update (error cause or update complete)
     *
     * @return Reason
     */
    int getReason() {
        return mReason;
    }

    @NonNull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("version", mVersion)
                .add("firmwareID", String.format("%08X", mFirmwareID))
                .add("status", toStringStatus())
                .add("reason", mReason)
                .toString();
    }
}
