/*
 * Failure status frame. It parses like the other reason-carrying statuses but prints its reason
 * code as a name instead of a number.
 */
package com.lanvalio.ble.upuzz;

import com.google.common.base.MoreObjects;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Firmware status failure
 */
public class FirmwareStatusFailure extends FirmwareStatusCore1 {
    /**
     * Constructor
     *
     * @param data Data raw
     */
    FirmwareStatusFailure(final byte[] data) {
        super(data);
    }

    private String toStringReason() {
        String result;

        // The reason is byte 1 of the frame as a signed value. Only 0 to 4 have names; anything
        // else, including negatives from bytes of 0x80 and up, prints as UNKNOWN.
        switch (getReason()) {
            case 0:
                result = "OK";
                break;

            case 1:
                result = "CMD_WRITE_FAILURE";
                break;

            case 2:
                result = "INVALID_INFO_NODE_FORMAT";
                break;

            case 3:
                result = "INVALID_INFO_NODE_SIGNATURE";
                break;

            case 4:
                result = "INVALID_DATA_SIGNATURE";
                break;

            default:
                result = "UNKNOWN";
        }

        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the same fields as the parent's toString, with the firmware ID as eight uppercase
        // hex digits.
        return MoreObjects.toStringHelper(this)
                .add("version", getVersion())
                .add("firmwareID", String.format("%08X", getFirmwareID()))
                .add("status", toStringStatus())
                .add("reason", toStringReason())
                .toString();
    }
}
