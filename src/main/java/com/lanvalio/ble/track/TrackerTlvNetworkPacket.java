package com.lanvalio.ble.track;

import com.google.common.base.MoreObjects;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

/**
 * Network packet. parsed when CMD_NETWORK_PACKET_EVT is received
 * [link id payload status]
 *
 * Contains :
 * - link          : network link type
 * - network id    : varying size (e.g. 8bytes for Lora, 4bytes sigfox)
 * - network payload
 */
class TrackerTlvNetworkPacket extends TrackerTlvCore {

    /* Link type */
    private int link;
    private ByteBuffer id;
    private ByteBuffer payload;

    private final String toStringHelper;

    /**
     * Parses the link, id and payload TLVs of the packet
     * @param data the tlv data to be parsed
     */
    TrackerTlvNetworkPacket(final byte[] data) {
        super(data);

        link    = -1;
        id      = null;
        payload = null;

        // Check if there is further data to parse
        if (data.length <= 5) {
            toStringHelper = super.toString();
        } else {
            // Parse payload TLV
            int offset = 2;     // skip a3 & cmd tlv
            do {
                if (offset + 2 > data.length) {
                    break;
                }
                final int t = data[offset] & 0xFF;
                // One-byte length, so id and payload hold at most 255 bytes.
                final int l = data[offset + 1] & 0xFF;
                final int o = offset + 2;
                if (o + l > data.length) {
                    break;
                }

                switch (t) {
                    case TLV_TYPE_NETWORK_PKT_LINK: {
                        if (l >= 1) {
                            link = data[o] & 0xFF;
                        }
                        break;
                    }

                    case TLV_TYPE_NETWORK_PKT_ID: {
                        try {
                            // The value is copied into its own buffer, so it does not share the
                            // input array. A later ID TLV replaces an earlier one.
                            id = ByteBuffer.allocate(l);
                            id.put(data, o, l);
                        } catch (Throwable t2) {
                            id = null;
                        }
                        break;
                    }

                    case TLV_TYPE_NETWORK_PKT_PAYLOAD: {
                        try {
                            payload = ByteBuffer.allocate(l);
                            payload.put(data, o, l);
                        } catch (Throwable t2) {
                            payload = null;
                        }
                        break;
                    }

                    default:
                        break;
                }
                offset += 2 + l;
            } while (offset < data.length);

            MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this)
                    .add("link", link);

            if (id != null) {
                helper.add("id", toStringData(id.array()));
            }

            if (payload != null) {
                helper.add("payload", toStringData(payload.array()));
            }

            toStringHelper = helper
                    .add("data", super.toString())
                    .toString();
        }
    }

    int getLink() {
        return link;
    }

    /**
     * Call only when isValid() is true; id is null otherwise.
     */
    byte[] getId() {
        return id.array();
    }

    /**
     * Call only when isValid() is true; payload is null otherwise.
     */
    byte[] getPayload() {
        return payload.array();
    }

    boolean isValid() {
        return (id != null && payload != null);
    }

    @Nonnull
    @Override
    public String toString() {
        return toStringHelper;
    }
}
