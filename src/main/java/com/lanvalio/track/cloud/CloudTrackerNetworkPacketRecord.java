package com.lanvalio.track.cloud;

import com.google.common.base.MoreObjects;
import com.lanvalio.track.Util.BinaryUtil;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.orm.util.NamingHelper;

import java.util.List;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * <p>Tracker network packet data</p>
 *
 */
public class CloudTrackerNetworkPacketRecord extends SugarRecord
{
    // Precision value meaning no location data
    private static final transient double DUMMY_PRECISION = 999999;
    /**
     * Column names come from Sugar's naming helper, so queries match the columns it creates for
     * these fields.
     */
    private static final transient String MAC_FIELD = NamingHelper.toSQLNameDefault("mac");
    private static final transient String TIMESTAMP_FIELD = NamingHelper.toSQLNameDefault("ts");

    private String mac = null;
    private long ts = 0;
    private double lat = 0;
    private double lng = 0;
    /**
     * The sentinel precision marks the record as having no location until setLocation is called.
     */
    private double precision = DUMMY_PRECISION;
    private int link = -1;
    private String payload = null;
    private String packetId = null;
    /**
     * This field is transient, so it is not persisted; it only caches the DateTime built from ts.
     */
    private transient DateTime timestamp = null;

    /** {@inheritDoc} */
    public CloudTrackerNetworkPacketRecord()
    {
        super();
    }

    /**
     * Build a record of data received from a tracker network
     * @param macAddress    tracker address
     * @param rssi          link value
     * @param packetId      LORA command-id/packet-id
     * @param payload       LORA payload/packet
     */
    private CloudTrackerNetworkPacketRecord(final String macAddress, final int rssi,
                                            final String packetId, final String payload)
    {
        super();

        // ts is the record creation time in milliseconds since the epoch, not a time taken from
        // the packet.
        this.ts = System.currentTimeMillis();
        this.mac = macAddress;
        this.link = rssi;
        this.payload = payload;
        this.packetId = packetId;
    }

    /**
     * Create a record with the specified data and save it in database
     * @param macAddress    tracker address
     * @param rssi          link value
     * @param packetId      LORA command-id/packet-id
     * @param payload       LORA payload/packet
     *
     * @return  the saved record
     */
    public static @Nonnull CloudTrackerNetworkPacketRecord record(final String macAddress, final int rssi,
                                                               final byte[] packetId, final byte[] payload)
    {
        // Bytes are stored as hex strings, and getPacketId converts them back.
        final String packId = BinaryUtil.hexlify(packetId);
        final String pload = BinaryUtil.hexlify(payload);
        final CloudTrackerNetworkPacketRecord rec = new CloudTrackerNetworkPacketRecord(macAddress, rssi, packId, pload);
        // The record is saved at creation. Later changes such as setLocation are stored only by
        // another save().
        rec.save();
        return rec;
    }

    /**
     * Set the network packet location data
     * - precision 999999 means no position
     * @param latitude   the current latitude
     * @param longitude  the current longitude
     * @param precise    the current location precision
     * @return   this record
     */
    public synchronized @Nonnull CloudTrackerNetworkPacketRecord setLocation(final double latitude, final double longitude,
                                                                             final double precise)
    {
        lat = latitude;
        lng = longitude;
        precision = precise;
        return this;
    }

    /**
     * Retrieve the location latitude data
     * @return the latitude
     */
    double getLatitude()
    {
        return lat;
    }

    /**
     * Retrieve the location longitude data
     * @return the longitude
     */
    double getLongitude()
    {
        return lng;
    }

    /**
     * Retrieve the current location precision if it is set
     * @return the location precision
     */
    public double getPrecision()
    {
        return precision;
    }

    /**
     * Check if the object has a location set or not
     * @return true if the object has location set
     */
    public boolean hasLocation()
    {
        // This is an exact comparison with the sentinel, so any other precision, including 0,
        // counts as a location.
        return precision != DUMMY_PRECISION;
    }

    /**
     * Building lazily an instance of {@link DateTime} if it does not exist from timestamp
     * @return  the current timestamp
     */
    public DateTime getTimestamp()
    {
        // The DateTime is built once from ts and reused.
        if (timestamp == null) timestamp = new DateTime(ts);
        return timestamp;
    }

    public int getLink()
    {
        return link;
    }

    public String getPayload()
    {
        return payload;
    }

    public byte[] getPacketId()
    {
        return BinaryUtil.unhexlify(packetId);
    }

    public String getMac()
    {
        return mac;
    }

    /** {@inheritDoc} */
    @Override
    public @Nonnull String toString()
    {
        return MoreObjects.toStringHelper("TrackerNetworkPacket")
                .add("ts"   , getTimestamp())
                .add("mac"  , mac)
                .add("link" , link)
                .add("id"   , packetId)
                .add("payload" , payload)
                .toString();
    }

    /**
     * List all network packets for requested tracker and order them from timestamp
     * @param mac   the tracker mac address
     * @return      all tracking items by date order
     */
    public static List<CloudTrackerNetworkPacketRecord> listAll(final String mac)
    {
        // Ascending order returns the oldest packet first.
        final String order = String.format("%s ASC", TIMESTAMP_FIELD);
        return Select.from(CloudTrackerNetworkPacketRecord.class).where(Condition.prop(MAC_FIELD).eq(mac)).orderBy(order).list();
    }

    /**
     * Delete all network packets for requested tracker
     * @param mac   the tracker mac address
     */
    static void deleteAll(final String mac)
    {
        // Deletes only the rows whose mac column equals mac.
        deleteAll(CloudTrackerNetworkPacketRecord.class, String.format("%s=?", MAC_FIELD), mac);
    }
}
