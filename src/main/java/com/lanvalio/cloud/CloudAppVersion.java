/*
 * Holds one app version as a name and a numeric code, which default to "unknown" and 0 when no
 * arguments are given.
 */
package com.lanvalio.cloud;

import com.google.common.base.MoreObjects;

public class CloudAppVersion {

    /**
     * These initializers are always overwritten, because the no-argument constructor delegates
     * with the same defaults.
     */
    private String version_name = "unknown";
    private long   version_code = 0;

    public CloudAppVersion(String name, long code) {
        version_name = name;
        version_code = code;
    }

    public CloudAppVersion() {
        this("unknown",0);
    }

    public String getVersionName() {
        return version_name;
    }

    public long getVersionCode() {
        return version_code;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper("version")
                .add("version", version_name)
                .add("code", version_code)
                .toString();
    }
}
