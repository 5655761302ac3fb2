/*
 * Read-only holder for a single web URL string, null by default.
 */
package com.lanvalio.cloud;

public class CloudDeviceWEBConfig {

    private final String url = null;

    public String getUrl() {
        return url;
    }

}
