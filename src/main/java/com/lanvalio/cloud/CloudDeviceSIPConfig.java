/*
 * Holds SIP settings as four strings that start null and have no setters, so the getters expose
 * whatever values were placed in the fields.
 */
package com.lanvalio.cloud;

public class CloudDeviceSIPConfig {

    private final String domain = null;
    private final String proxy = null;
    private final String username = null;
    private final String displayname = null;

    /**
     * True when any field is null or empty; for example, all four set but proxy "" still counts as
     * invalid.
     */
    public boolean isInvalid() {
        return domain == null || domain.isEmpty() ||
                proxy == null || proxy.isEmpty() ||
                username == null || username.isEmpty() ||
                displayname == null || displayname.isEmpty();
    }


    public String getDomain() {
        return domain;
    }

    public String getProxy() {
        return proxy;
    }

    public String getUsername() {
        return username;
    }

    public String getDisplayname() {
        return displayname;
    }
}
