package com.lanvalio.ble.track;

import com.google.common.base.MoreObjects;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

/**
 * Tracker TLV : LPWAN config
 *
 */
class TrackerTlvLPWANConfig extends TrackerTlvCore {

    /* Tag */
    private static final String DTAG = "TrackerLPWANConfigData";

    /**
     * Available TLV types for this command
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface LPWANConfigTLVType {}


    /*
     * TLV TYPE
     */
    static final int TLV_TYPE_LORA_APPEUI    =  2;   //!< Lora application eui (8 bytes LSB, 16-chars hexstring)
    static final int TLV_TYPE_LORA_REGION    = 10;   //!< Lora region (0= default lora region, 1..5= region, 6= none)
    static final int TLV_TYPE_LORA_ADR       =  9;   //!< ADR control (0 off (default), 1 on, 2 disable ADR, 3 frame adr rate control)
    static final int TLV_TYPE_LORA_DATARATE  =  8;   //!< adaptive datarate for ADR disabled region
    /**
     * Types above 0x7F still match because the type byte is masked with 0xFF.
     */
    static final int TLV_TYPE_MODE           = 0x80;  //!< mode
    static final int TLV_TYPE_SIGFOX_REGION  = 0x42;  //!< sigfox region
    static final int TLV_TYPE_SIGFOX_ID      = 0x40;  //!< sigfox id (32 bits, 8-chars hexstring)
    static final int TLV_TYPE_SIGFOX_KEY     = 0x41;  //!< sigfox key (16 bytes, 32-chars hexstring)
    static final int TLV_TYPE_SIGFOX_SEQ     = 0x43;  //!< sigfox tx seqnum


    /** AppEUI */
    private static final StringBuilder mAppeuiPatternBuild = new StringBuilder()
            .append("([A-Fa-f0-9]{2})")
            .append("([A-Fa-f0-9]{2})")
            .append("([A-Fa-f0-9]{2})")
            .append("([A-Fa-f0-9]{2})")
            .append("([A-Fa-f0-9]{2})")
            .append("([A-Fa-f0-9]{2})")
            .append("([A-Fa-f0-9]{2})")
            .append("([A-Fa-f0-9]{2})");
    /**
     * Exactly 16 hex digits in either case, one group per byte; matches() requires the whole
     * string.
     */
    private static final Pattern mAppeuiPattern = Pattern.compile(mAppeuiPatternBuild.toString());

    /* TLV INFO */
    private int region = -1;
    /**
     * -1 and null mean "not received". hasRegion, hasSigfoxID and toString rely on this.
     */
    private int adrCtl = -1;
    private int datarate = -1;
    private String appeui = null;
    private String appKey = null;
    private String sigfoxID = null;

    /* TLV ACK */
    private int mode = -1;
    private int seqNumber = -1;

    /**
     * Readable name of the current mode
     */
    private String modeToString() {
        final String modeStr;
        // 1 is lora and 2 sigfox. Any other value, including -1 when absent, prints as the number.
        if (mode == 1)      { modeStr = "lora";     }
        else if (mode == 2) { modeStr = "sigfox";   }
        else                { modeStr = String.valueOf(mode);  }
        return modeStr;
    }

    /**
     * Parses the TLV list of the config
     *
     * @param data the TLV payload
     */
    TrackerTlvLPWANConfig(final byte[] data) {
        super(data);
        // Check if there is futher data to parse
        if (data != null && data.length >= 4) {
            // Inner TLVs are read from byte 1, each with a one-byte type and a one-byte length.
            int offset = 1; // skip cmd
            do {
                // Stops when a full type and length pair no longer fits.
                if (offset + 2 > data.length) {
                    break;
                }
                final int t = data[offset] & 0xFF;
                final int dataOffset = offset + 2; // Jump T (+1)+ L (+1)
                final int l = data[offset + 1] & 0xFF;
                // A value running past the end stops parsing; values read before it are kept.
                if (dataOffset + l > data.length) {
                    break;
                }
                switch (t) {
                    case TLV_TYPE_LORA_ADR:
                        if (l >= 1) {
                            // Single-byte values are stored signed, so 0x80 and above read as
                            // negative.
                            adrCtl = data[dataOffset];
                        }
                        break;
                    case TLV_TYPE_LORA_REGION:
                        if (l >= 1) {
                            // LoRa and Sigfox region TLVs share this field, so the later one in
                            // the packet wins.
                            region = data[dataOffset];
                        }
                        break;
                    case TLV_TYPE_MODE:
                        if (l >= 1) {
                            mode = data[dataOffset];
                        }
                        break;
                    case TLV_TYPE_LORA_DATARATE:
                        if (l >= 1) {
                            datarate = data[dataOffset];
                        }
                        break;
                    case TLV_TYPE_LORA_APPEUI:
                        StringBuilder appeuiValue = new StringBuilder();
                        // Lower-case hex in wire order. The length is not checked, so l bytes give
                        // 2*l digits.
                        for (int i = 0; i < l; i++) {
                            appeuiValue.append(String.format("%02x", data[dataOffset + i]));
                        }
                        appeui = appeuiValue.toString();
                        break;
                    case TLV_TYPE_SIGFOX_ID:
                        if (l >= 4) {
                            // The bytes are reversed so the big-endian getInt reads them
                            // little-endian. Example: 78 56 34 12 becomes "12345678"; %X drops
                            // leading zeros.
                            final byte[] buf = { data[dataOffset + 3], data[dataOffset + 2],
                                                 data[dataOffset + 1], data[dataOffset] };
                            final ByteBuffer buffer = ByteBuffer.wrap(buf);
                            sigfoxID = String.format("%X", buffer.getInt());
                        }
                        break;
                    case TLV_TYPE_SIGFOX_KEY:
                        StringBuilder sigfoxKeyValue = new StringBuilder();
                        for (int i = 0; i < l; i++) {
                            // Upper-case hex, unlike the appeui string.
                            sigfoxKeyValue.append(String.format("%02X", data[dataOffset + i]));
                        }
                        appKey = sigfoxKeyValue.toString();
                        break;
                    case TLV_TYPE_SIGFOX_REGION:
                        if (l >= 1) {
                            region = data[dataOffset];
                        }
                        break;
                    case TLV_TYPE_SIGFOX_SEQ:
                        if (l >= 2) {
                            // Reversed for a little-endian 16-bit read. getShort is signed, so
                            // 0xFFFF reads as -1, the same value used for "not received".
                            final byte[] bufK = { data[dataOffset + 1], data[dataOffset] };
                            final ByteBuffer buffK = ByteBuffer.wrap(bufK);
                            seqNumber = buffK.getShort();
                        }
                        break;
                    default:
                        break;
                }
                // Advances past type, length and value; unknown types are skipped the same way.
                offset += 2 + l;
            } while (offset < data.length);
        }
    }

    /**
     * Checks whether or not we have defined the region
     */
    boolean hasRegion() {
        return region != -1;
    }

    /**
     * Checks whether or not we have defined the sigfoxID
     */
    boolean hasSigfoxID() {
        return sigfoxID != null;
    }

    /**
     * Checks if by chance the passed string is a valid EUI.
     *
     * @param eui the EUI to be checked
     * @return {@code true} if the string contains an appeui
     */
    static boolean isAppeui(@Nonnull final String eui) {
        return mAppeuiPattern.matcher(eui).matches();
    }

    /**
     * Obtains the corresponding appeui bytes. The returned buffer should be
     * interpreted from the HEAD.
     * @param eui the string eui to retrieve
     *
     * @return an 8 byte buffer holding the EUI bytes, left empty if the string is not an EUI.
     */
    static ByteBuffer getAppeuiBytes(@Nonnull final String eui) {
        // Bytes go in string order. After a match the position ends at 8, so relative reads need
        // flip() or rewind(). Without a match nothing is written.
        final ByteBuffer bb = ByteBuffer.allocate(8);
        final Matcher m = mAppeuiPattern.matcher(eui);
        if (m.matches()) {
            bb
                    .put((byte) Integer.parseInt(m.group(1), 16))
                    .put((byte) Integer.parseInt(m.group(2), 16))
                    .put((byte) Integer.parseInt(m.group(3), 16))
                    .put((byte) Integer.parseInt(m.group(4), 16))
                    .put((byte) Integer.parseInt(m.group(5), 16))
                    .put((byte) Integer.parseInt(m.group(6), 16))
                    .put((byte) Integer.parseInt(m.group(7), 16))
                    .put((byte) Integer.parseInt(m.group(8), 16));
        }
        return bb;
    }

    /**
     * Return a String representing the current object
     */
    @Override
    @Nonnull
    public String toString() {

        // Build our custom string
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this)
                .add("mode",   modeToString())
                .add("region", region)
                ;

        // Add only the values that are defined
        if (seqNumber != -1) {
            // Printed as int hex, so a negative value shows eight digits; -2 gives FFFFFFFE.
            helper.add("seqNumber", String.format("%X", seqNumber));
        }
        if (adrCtl != -1) {
            helper.add("adrCtl", adrCtl);
        }
        if (datarate != -1) {
            helper.add("datarate", datarate);
        }
        if (appeui != null) {
            helper.add("appeui", appeui);
        }
        if (sigfoxID != null) {
            helper.add("sigfoxID", sigfoxID);
        }
        if (appKey != null) {
            helper.add("appKey", appKey);
        }

        // Add data dump
        helper.add("data", super.toString());

        return helper.toString();
    }

}
