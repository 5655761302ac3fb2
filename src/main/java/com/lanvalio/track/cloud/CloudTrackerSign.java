/*
 * Result of a cloud signing request for one tracker. signature and device_id are only filled when
 * Gson builds the object from a reply, as in CloudTrackerSignReq; a plain new instance keeps null
 * and -1. mac and data are set afterwards through the chained setters. toString reports the data
 * length, not its bytes.
 */
package com.lanvalio.track.cloud;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;

public class CloudTrackerSign {

    private final String signature;
    private String mac;
    private final long device_id;
    private byte[] data;

    public CloudTrackerSign() {
        signature = null;
        mac = null;
        // -1 stands for a device id that no reply has supplied.
        device_id = -1;
        data = null;
    }

    String getSignature() {
        return signature;
    }

    CloudTrackerSign setValue(final byte[] value) {
        this.data = value;
        return this;
    }

    public byte[] getValue() {
        return data;
    }

    CloudTrackerSign setMacAddress(final String mac) {
        this.mac = mac;
        return this;
    }

    public String getMacAddress() {
        return mac;
    }

    public long getDeviceID() {
        return device_id;
    }

    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("tracker", mac)
                .add("deviceID", device_id)
                .add("dataSZ", data == null ? 0 : data.length)
                .add("signature", signature == null ? "" : signature).toString();
    }
}
