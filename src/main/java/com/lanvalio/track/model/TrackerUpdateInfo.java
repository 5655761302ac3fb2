/*
 * Holds one firmware update job. The target MAC, the URL and whether writes need acknowledgement
 * are fixed at construction. Build, version and progress start as null, null and 0.0 and can be
 * changed afterwards.
 */
package com.lanvalio.track.model;

final class TrackerUpdateInfo {
    private final String mac;
    private final String url;
    private final boolean requiresWritesAck;
    private String build = null;
    private String version = null;
    /**
     * The setter accepts any float. No range is enforced here.
     */
    private float progress = 0.0f;

    TrackerUpdateInfo(final String mac, final String url,
                      final boolean requiresWritesAck) {
        this.mac = mac;
        this.url = url;
        this.requiresWritesAck = requiresWritesAck;
    }

    boolean requiresWritesAck() {
        return requiresWritesAck;
    }

    String getMac() {
        return mac;
    }

    String getUrl() {
        return url;
    }

    void setVersion(String version) { this.version = version; }
    String getVersion() { return this.version; }

    void setBuild(String build) { this.build = build; }
    String getBuild() { return this.build; }

    void setProgress(float progress) { this.progress = progress; }
    float getProgress() { return this.progress; }
}
