/*
 * Groups the four configuration sections of a device's provisioning: app, SIP, WAMP and the
 * lanvalio_io web section, which getWEPConfig returns.
 */
package com.lanvalio.cloud;

public class CloudDeviceProvisioning {

    private final CloudDeviceAPPConfig app = null;
    private final CloudDeviceSIPConfig sip = null;
    private final CloudDeviceWAMPConfig wamp = null;
    private final CloudDeviceWEBConfig lanvalio_io = null;

    public CloudDeviceAPPConfig getAPPConfig() {
        return app;
    }

    public CloudDeviceSIPConfig getSIPConfig() {
        return sip;
    }

    public CloudDeviceWAMPConfig getWampConfig() {
        return wamp;
    }

    public CloudDeviceWEBConfig getWEPConfig() {
        return lanvalio_io;
    }
}
