/*
 * Stores one tracker's key pair as a Sugar ORM row keyed by the tracker serial, with both keys
 * held as base64 text of whatever bytes are passed in. A caller fills a new record through setKeys
 * and then saves it. The getters decode the base64 back to bytes, and the static helpers delete or
 * look up rows by serial.
 */
package com.lanvalio.track.cloud;

import com.google.common.io.BaseEncoding;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.orm.util.NamingHelper;

import java.util.List;

/**
 * Keys (signs) associated with one tracker, stored per tracker serial.
 */
public class CloudTrackerKeysRecord extends SugarRecord {

    /* Sugar ORM fields */
    private static final transient String SERIAL_FIELD = NamingHelper.toSQLNameDefault("serial");
    private String serial = null;

    /* Assigned from cloud! */
    private long created = 0; // generated / assigned by server

    /* Encrypted on phone, stored as base64 */
    private String publicKey = null;
    private String privateKey = null;

    /**
     * Assigns all four fields only when both key arrays are non-null and non-empty; otherwise the
     * record is left as it was. It returns this either way, so the call can be chained straight
     * into save().
     */
    synchronized CloudTrackerKeysRecord setKeys(final String serial,
                                                final byte[] privateKey,
                                                final byte[] publicKey,
                                                final long created) {
        if ((privateKey != null) && (privateKey.length > 0) && (publicKey != null) && (publicKey.length > 0)) {
            this.serial = serial;
            this.created = created;
            this.publicKey = BaseEncoding.base64().encode(publicKey);
            this.privateKey = BaseEncoding.base64().encode(privateKey);
        }
        return this;
    }

    byte[] getPrivateKey() {
        return BaseEncoding.base64().decode(privateKey);
    }

    byte[] getPublicKey() {
        return BaseEncoding.base64().decode(publicKey);
    }

    @SuppressWarnings("unused")
    long getCreated() {
        return created;
    }

    /**
     * Removes every row whose serial column matches, so replacing a tracker's keys means deleting
     * first and then saving a new record.
     */
    static void deleteAll(String serial) {
        deleteAll(CloudTrackerKeysRecord.class, String.format("%s=?", SERIAL_FIELD), serial);
    }

    static CloudTrackerKeysRecord get(final String serial) {
        final List<CloudTrackerKeysRecord> records = Select
                .from(CloudTrackerKeysRecord.class)
                .where(Condition.prop(SERIAL_FIELD).eq(serial))
                .list();
        // If several rows share the serial, the first one the unordered query yields is taken;
        // null means no keys are stored for that serial.
        return records.isEmpty() ? null : records.get(0);
    }

}
