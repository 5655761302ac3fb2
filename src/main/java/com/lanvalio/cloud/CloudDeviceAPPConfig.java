/*
 * Holds app feature flags, each enabled only when its string is exactly "1"; null or any other
 * value means disabled.
 */
package com.lanvalio.cloud;

public class CloudDeviceAPPConfig {

    private final String bug_report = null;
    private final String telephony_keyboard = null;

    public boolean hasTelephonyKeyboard() {
        return "1".equals(telephony_keyboard);
    }

    public boolean hasBugReport() {
        return "1".equals(bug_report);
    }
}
