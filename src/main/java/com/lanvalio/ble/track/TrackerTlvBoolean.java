/*
 * Base for TLV messages that carry a single on/off flag: exactly 4 bytes, a non-zero getCmd(),
 * byte 1 equal to 14, and the flag in byte 3.
 */
package com.lanvalio.ble.track;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;

abstract class TrackerTlvBoolean extends TrackerTlvCore {

    private final boolean isInvalid;
    private final boolean isEnable;

    TrackerTlvBoolean(final byte[] data) {
        super(data);

        /* Sanity check */
        isInvalid = data == null ||
                    data.length != 4 ||
                    getCmd() == 0 ||
                    data[1] != 14;

        // Invalid input always reports disabled, so callers must check isInvalid() before relying
        // on isCmdEnable().
        if (isInvalid) {
            isEnable = false;
        } else {
            // Only the value 1 means enabled; any other byte, such as 2, reads as off.
            isEnable = data[3] == 1;
        }
    }

    boolean isInvalid() {
        return isInvalid;
    }

    boolean isCmdEnable() {
        return isEnable;
    }

    @Nonnull
    @Override
    public String toString() {

        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);

        if (!isInvalid) {
            helper.add("cmd", isEnable ? "on" : "off");
        }

        return helper.add("data", super.toString())
                     .toString();
    }
}
