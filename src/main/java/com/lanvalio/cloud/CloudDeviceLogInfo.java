package com.lanvalio.cloud;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;

/**
 * The cloud's record of a log file sent by this device.
 */
public class CloudDeviceLogInfo {
    /**
     * No code here assigns these fields, so they are set by reflection, and toString prints them
     * under the same names.
     */
    private long id;
    private long device;
    private String logfile;
    private String created;

    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("device", device)
                .add("logfile", logfile)
                .add("created", created)
                .toString();
    }
}
