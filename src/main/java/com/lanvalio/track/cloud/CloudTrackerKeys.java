package com.lanvalio.track.cloud;

import com.google.common.base.MoreObjects;

/**
 * Instance acts as a temporary holder class for the expected content when new cryptographic keys
 * are received from tracker-cloud.  In particular, base64-encoded and JSON-quoted content is
 * expect and adapters are used to convert to and represent as "raw" byte[] objects.  Other fields
 * are extracted and represented as native Java types when possible.
 *
 */
public class CloudTrackerKeys {

    /**
     * Raw bytes, already base64-decoded by CloudTrackerKeysAdapter.
     */
    private byte[] public_key;
    private byte[] private_key;

    /**
     * Not filled by the adapter; callers set it through setTracker.
     */
    private String tracker_serial;
    private long created;

    /**
     * All fields start empty, with created at 0 meaning unknown.
     */
    public CloudTrackerKeys() {
        this.public_key = null;
        this.private_key = null;
        this.tracker_serial = null;
        this.created = 0;
    }

    /* package */ CloudTrackerKeys setPrivateKey(byte[] private_key) {
        this.private_key = private_key;
        return this;
    }

    public byte[] getPublicKey() {
        return this.public_key;
    }

    /* package */ CloudTrackerKeys setPublicKey(byte[] public_key) {
        this.public_key = public_key;
        return this;
    }

    public byte[] getPrivateKey() {
        return this.private_key;
    }

    /* package */ CloudTrackerKeys setTracker(String tracker) {
        this.tracker_serial = tracker;
        return this;
    }

    /* package */ String getTracker() {
        return this.tracker_serial;
    }

    /* package */ CloudTrackerKeys setCreated(long created) {
        this.created = created;
        return this;
    }

    /* package */ long getCreated() {
        return this.created;
    }

    @Override
    public String toString() {
        // Lists only the tracker and creation time; neither key's bytes appear in the output.
        return MoreObjects.toStringHelper(this)
                .add("tracker", tracker_serial)
                .add("created", created)
                .toString();
    }
}
