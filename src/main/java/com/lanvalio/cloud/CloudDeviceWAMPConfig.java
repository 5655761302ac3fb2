/*
 * Read-only holder for a WAMP host and WebSocket port, both null-initialised strings.
 */
package com.lanvalio.cloud;

public class CloudDeviceWAMPConfig {

    private final String host = null;
    private final String ws_port = null;

    public String getHost() {
        return host;
    }

    public String getPort() {
        return ws_port;
    }
}
