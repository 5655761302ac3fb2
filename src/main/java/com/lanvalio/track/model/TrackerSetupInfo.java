/*
 * Holds everything learned about one tracker during a setup session. The MAC is fixed at
 * construction. Firmware build and version, hardware, chosen usage, country, keys, signature, mode
 * and cloud tracker all start null, and the progress flags start false. TrackerSetupModel creates
 * one instance per discovered device, mutates it in place through these accessors, and replaces it
 * to start over.
 */
package com.lanvalio.track.model;

import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerCountry;
import com.lanvalio.track.cloud.CloudTrackerKeys;
import com.lanvalio.track.cloud.CloudTrackerMode;
import com.lanvalio.track.cloud.CloudTrackerSign;
import com.lanvalio.track.cloud.CloudTrackerUsageMeta;

final class TrackerSetupInfo {
    private final String mac;
    private String hw = null;
    private String build = null;
    private String version = null;
    /**
     * Can only be raised by setUpdated. Once set, it stays true for the life of this instance.
     */
    private boolean updated = false;
    /**
     * Tracked apart from whether keys are present, because keys can be stored before they are
     * written to the device.
     */
    private boolean keysWritten = false;
    private boolean criticalDone = false;
    private boolean listeningModes = false;
    private boolean listeningConfig = false;
    private boolean smartAlarmSupported = false;
    /**
     * Only ever incremented here. It goes back to 0 only when the model replaces this instance
     * with a new one.
     */
    private int countryWriteAttempts = 0;
    private CloudTrackerUsageMeta usage = null;
    private CloudTrackerCountry country = null;
    private CloudTrackerKeys keys = null;
    private CloudTrackerSign sign = null;
    private CloudTracker mTracker = null;
    private CloudTrackerMode mode = null;

    TrackerSetupInfo(final String mac) {
        this.mac = mac;
    }

    String getMac() { return this.mac; }

    String getBuild() { return this.build; }
    void setBuild(String build) { this.build = build; }
    /**
     * Formats as lowercase hex padded to eight characters, and trim drops the padding. For
     * example, 0x1a2b becomes "    1a2b" and then "1a2b". A negative value prints as sixteen hex
     * digits, such as "ffffffffffffffff" for -1.
     */
    void setBuild(long build) { this.build = String.format("%8x", build).trim(); }

    String getHw() { return this.hw; };
    void setHw(String hw) { this.hw = hw; }

    String getVersion() { return this.version; }
    void setVersion(String version) { this.version = version; }

    boolean isUpdate() { return this.updated; }
    void setUpdated() { this.updated = true; }

    CloudTrackerUsageMeta getUsage() { return this.usage; }
    void setUsage(final CloudTrackerUsageMeta usage) { this.usage = usage; }

    int getCountryWriteAttempts() { return this.countryWriteAttempts; }
    void incCountryWriteAttempts() { this.countryWriteAttempts++; }

    CloudTrackerCountry getCountry() { return this.country; }
    void setCountry(final CloudTrackerCountry country) { this.country = country; }

    CloudTrackerKeys getKeys() { return this.keys; }
    void setKeys(CloudTrackerKeys keys) { this.keys = keys; }
    /**
     * Keys count as present as soon as any non-null object is stored. Their content is not
     * checked.
     */
    boolean hasKeys() { return this.keys != null; }

    void setKeysWritten(final boolean written) { this.keysWritten = written; }
    boolean hasKeysWritten() { return this.keysWritten; }

    void setCriticalDone() { this.criticalDone = true; }
    boolean hasCriticalDone() { return this.criticalDone; }

    CloudTrackerSign getSign() { return this.sign; }
    void setSign(CloudTrackerSign sign) { this.sign = sign; }
    /**
     * A signature counts as present once any non-null object is stored.
     */
    boolean hasSign() { return this.sign != null; }

    void setTracker(CloudTracker tracker) { mTracker = tracker; }
    CloudTracker getTracker() { return mTracker; }

    void setMode(CloudTrackerMode mode) { this.mode = mode; }
    CloudTrackerMode getMode() { return mode; }

    boolean isListeningModes() { return listeningModes; }
    void setListeningModes(boolean value) { listeningModes = value; }

    boolean isListeningConfig() { return listeningConfig; }
    void setListeningConfig(boolean value) { listeningConfig = value; }

    boolean hasSmartAlarmSupported() { return smartAlarmSupported; }
    void setSmartAlarmSupported(boolean smartAlarmSupported) { this.smartAlarmSupported = smartAlarmSupported; }

}
