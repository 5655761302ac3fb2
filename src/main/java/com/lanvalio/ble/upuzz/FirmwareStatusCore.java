/*
 * Decodes a firmware-update status frame received as a byte array. The first byte is the status
 * code, and parseStatus uses it to pick the subclass that parses the rest. The base class stores
 * the raw frame and provides shared field readers: reason at byte 1, firmware ID at bytes 2 to 5,
 * and version text from byte 6. Subclasses call these readers from their constructors. A code
 * without a dedicated subclass still gets a plain instance that holds only the status.
 */
package com.lanvalio.ble.upuzz;

import com.google.common.base.MoreObjects;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Firmware status core
 */
@SuppressWarnings("WeakerAccess")
public class FirmwareStatusCore {
    /**
     * Status codes as carried in byte 0 of the frame; both parseStatus and toStringStatus switch
     * on them.
     */
    static final int STATUS_READY = 0;
    static final int STATUS_UPDATE = 1;
    static final int STATUS_INFO_REQ = 2;
    static final int STATUS_NODE_DATA_REQ = 3;
    static final int STATUS_NODE_DATA_PROGRESS = 4;
    static final int STATUS_UPDATE_FAILURE = 5;
    static final int STATUS_UPDATE_COMPLETE = 6;
    static final int STATUS_BOOTING = 7;
    static final int STATUS_INSTALLING = 8;

    /**
     * The raw frame, kept by reference; subclasses read their fields from it at fixed offsets.
     */
    final byte[] mData;
    private final int status;

    /**
     * Constructor
     *
     * @param data Data raw
     */
    FirmwareStatusCore(final byte[] data) {
        mData = data;
        // Byte 0 is sign-extended, so bytes of 0x80 and above become negative and match no named
        // status; an empty array throws here.
        status = data[0];
    }

    /**
     * Get status of firmware update
     *
     * @return Status
     */
    protected int getStatus() {
        return status;
    }

    /**
     * Bytes 2 to 5 hold the ID least significant byte first. Reversing them for ByteBuffer's
     * big-endian read turns 78 56 34 12 into 0x12345678.
     */
    protected int parseFirmwareId() {
        byte[] tmp = new byte[4];
        tmp[0] = mData[5];
        tmp[1] = mData[4];
        tmp[2] = mData[3];
        tmp[3] = mData[2];

        return ByteBuffer.wrap(tmp).getInt();
    }

    public int getFirmwareID() {
        return parseFirmwareId();
    }

    int parseReason() {
        return mData[1];
    }

    String parseVersion() {
        String version = "";
        try {
            // Reads 128 bytes from offset 6 and trims NUL and other control characters from both
            // ends. A frame shorter than 134 bytes throws, which is caught and leaves the empty
            // string.
            version = new String(mData, 6, 128, StandardCharsets.UTF_8).trim();
        } catch (Throwable ignore) {
        }

        return version;
    }

    String toStringStatus() {
        String result;

        // Codes 7 and 8 have no case here and print as UNKNOWN, while code 6 prints as
        // NODE_DATA_COMPLETE.
        switch (status) {
            case STATUS_READY:
                result = "READY";
                break;
            case STATUS_UPDATE:
                result = "UPDATE";
                break;
            case STATUS_INFO_REQ:
                result = "INFO_REQ";
                break;
            case STATUS_NODE_DATA_REQ:
                result = "NODE_DATA_REQ";
                break;
            case STATUS_NODE_DATA_PROGRESS:
                result = "NODE_DATA_PROGRESS";
                break;
            case STATUS_UPDATE_FAILURE:
                result = "UPDATE_FAILURE";
                break;
            case STATUS_UPDATE_COMPLETE:
                result = "NODE_DATA_COMPLETE";
                break;
            default:
                result = "UNKNOWN";
                break;
        }

        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("status", toStringStatus())
                .toString();
    }

    /**
     * {@link Retention} to define possible Firmware update status.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TrackerUpdateStatus {
    }

    /**
     * Parse status from byte array
     *
     * @param data Byte array event
     * @return Parsed status
     */
    public static FirmwareStatusCore parseStatus(final byte[] data) {
        FirmwareStatusCore status;

        // Codes 3 and 4 share the node-data parser; any other code falls back to a base instance
        // holding only the status.
        switch (data[0]) {
            case STATUS_READY:
                status = new FirmwareStatusReady(data);
                break;
            case STATUS_UPDATE:
                status = new FirmwareStatusUpdate(data);
                break;
            case STATUS_INFO_REQ:
                status = new FirmwareStatusInfoReq(data);
                break;
            case STATUS_NODE_DATA_REQ:
            case STATUS_NODE_DATA_PROGRESS:
                status = new FirmwareStatusNodeData(data);
                break;
            case STATUS_UPDATE_FAILURE:
                status = new FirmwareStatusFailure(data);
                break;
            case STATUS_UPDATE_COMPLETE:
                status = new FirmwareStatusComplete(data);
                break;
            case STATUS_BOOTING:
                status = new FirmwareStatusBooting(data);
                break;
            case STATUS_INSTALLING:
                status = new FirmwareStatusInstalling(data);
                break;
            default:
                status = new FirmwareStatusCore(data);
                break;
        }

        return status;
    }
}
