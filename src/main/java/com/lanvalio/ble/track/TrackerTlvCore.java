package com.lanvalio.ble.track;

import com.google.common.collect.ImmutableBiMap;

import java.lang.annotation.Documented;

import javax.annotation.Nonnull;

/**
 * Tracker Core TLV
 *
 * The different commands share the same structure.
 * A Command byte will have it's higher two values set to 00. Setting them to 11 indicates
 * that the current TLV is a response. Setting them to 01 indicates that an event is
 * being returned from the tracker. Setting the two higher bits to 10 indicates that the
 * current TLV is a special case of Command (i.e. streamed messages, etc.)
 * <p>
 * A tracker-tlv value looks like :
 * <ul>
 * <li>CMD (1 byte)</li>
 * <li>[AA EECCCC LL {data} {CC}]</li>
 * <li>AA: 2 last bits (can take 4 values: Command / Response OK / Response KO (CRC) / Special command (streaming))</li>
 * <li>------: command (can take 64 values)</li>
 * <li>EE: end of message indicator (01: partial, 10: last, 11: last + ack request)</li>
 * <li>LL: total payload length</li>
 * <li>{}: dynamic number of tlv in tlv: type + length + data [TT LL {data}]</li>
 * </ul>
 *
 * Some TLV might contain some content which is specified by another TLV. They could be also
 * fragmented into multiple packets (or not). This class aims to contain all of these complexity.
 * <p>
 * It should allow us to apply certain operations such as :
 * <ul>
 * <li>Know the current CMD we are dealing with</li>
 * <li>Know if there are more TLV to parse</li>
 * <li>Know if the message is fully received or assembled</li>
 * <li>Receive only full TLV to parse (i.e. append TLV and parse afterwards)</li>
 * </ul>
 * <p>
 * Atm If we have more than one same type of TLV in a Message, we will need to specify how to parse
 * the cmd
 */
class TrackerTlvCore {

    /**
     * Available CMD
     */
    @Documented
    @interface TLVCmdOp {}

    /**
     * Commands live in the low six bits of the first byte, so every value must stay within 0..63.
     * Each one also needs an entry in mCmdMap, or isCmdStatus rejects its packets.
     */
    static final int CMD_NONE                      =  0;
    static final int CMD_BSSID_ADD                 =  1;
    static final int CMD_BSSID_DEL                 =  2;
    static final int CMD_BSSID_DUMP                =  3;
    static final int CMD_SIGFOX_ID                 =  4;
    static final int CMD_SIGFOX_REGION             =  5;
    static final int CMD_LPWAN_OPERATOR_CONFIG_SET =  7;
    static final int CMD_ACTIVITY_DUMP             = 10;
    static final int CMD_UTC_DELTA_SET             = 11;
    static final int CMD_ACTIVITY_REPORT_GET       = 12;
    static final int CMD_MTU_GET                   = 16;
    static final int CMD_DATA_ECHO                 = 17;
    static final int CMD_ACTIVITY_DUMP_STREAMED    = 24;

    static final int CMD_CONNECTION_POWER_MODE      = 27;
    static final int CMD_LOCATION_SET               = 29;
    static final int CMD_BATTERY_EVT                = 35;
    static final int CMD_NETWORK_PACKET_EVT         = 36;
    static final int CMD_NETWORK_PACKET_ACK         = 39;

    /**
     * Available CMD status value
     */
    @Documented
    @interface TLVStatus {}

    /**
     * Status values are read from the second byte as unsigned (0..255). A value missing from
     * mCmdStatusMap makes isCmdStatus return false.
     */
    static final int TLV_STATUS_OK                =   0;  //!< No problem.
    static final int TLV_STATUS_BAD_PARAM         =   1;  //!< Error in the parameters.
    static final int TLV_STATUS_CMD_UNKNOWN       =   2; //!< Unknown command.
    static final int TLV_STATUS_CMD_NOP           =   3;  //!< No operation / ack.
    static final int TLV_STATUS_EVT               = 254;  //!< Event.
    static final int TLV_STATUS_CMD_ERROR_UNKNOWN = 255;  //!< Unknown error.

    /**
     * List of T (types) that will match our Set of TLV
     */
    @Documented
    @interface TLVType {}

    static final int TLV_TYPE_BSSID                  =  1;
    static final int TLV_TYPE_SIGFOX_ID              =  2;
    static final int TLV_TYPE_SIGFOX_REGION          =  3;
    static final int TLV_TYPE_TIMESTAMP              =  7;
    static final int TLV_TYPE_ACTIVITY               =  6;
    static final int TLV_TYPE_ACTIVITY_REPORT        =  9;
    static final int TLV_TYPE_UTC_DELTA              =  8;
    static final int TLV_TYPE_MTU                    = 12;
    static final int TLV_TYPE_DATA_BLOB              = 13;
    static final int TLV_TYPE_BOOLEAN                = 14;
    static final int TLV_TYPE_ACTIVITY_COUNT         = 20;

    static final int TLV_TYPE_LOCATION               = 23;  //!< Location (lat/long/uncertainty).
    static final int TLV_TYPE_LOCATION_STATUS        = 24;  //!< Challenge packet attached.
    static final int TLV_TYPE_TEMPERATURE            = 27;  //!< Temperature
    static final int TLV_TYPE_BATTERY_VOLTAGE        = 26;  //!< Battery voltage (mv)
    static final int TLV_TYPE_BATTERY_CHARGING       = 25;  //!< Battery is charging
    static final int TLV_TYPE_BATTERY_PERCENT        = 28;  //!< Battery level (0..100)
    static final int TLV_TYPE_NETWORK_PKT_LINK       = 29;  //!< link type (0=Lora(default), 1=SigFox)
    static final int TLV_TYPE_NETWORK_PKT_ID         = 33;  //!< id of the packet sent to the network(network specific)
    static final int TLV_TYPE_NETWORK_PKT_PAYLOAD    = 34;  //!< payload sent to network
    static final int TLV_TYPE_STATUS                 = 35;  //!< result (0=timeout; 1=success; 2=Payload too large; 3=generic error, network specific, etc...

    private final byte[] mData;
    private final String mToStringData;

    /**
     * Guava's builder rejects a duplicate key or a duplicate name when the class loads, so both
     * codes and names must stay unique.
     */
    private static final ImmutableBiMap<Integer, String> mCmdMap = ImmutableBiMap
            .<Integer, String>builder()
            .put(CMD_NONE , "CMD_NONE")
            .put(CMD_BSSID_ADD , "CMD_BSSID_ADD")
            .put(CMD_BSSID_DEL , "CMD_BSSID_DEL")
            .put(CMD_BSSID_DUMP , "CMD_BSSID_DUMP")
            .put(CMD_SIGFOX_ID , "CMD_SIGFOX_ID")
            .put(CMD_SIGFOX_REGION , "CMD_SIGFOX_REGION")
            .put(CMD_LPWAN_OPERATOR_CONFIG_SET , "CMD_LPWAN_OPERATOR_CONFIG_SET")
            .put(CMD_ACTIVITY_DUMP , "CMD_ACTIVITY_DUMP")
            .put(CMD_UTC_DELTA_SET , "CMD_UTC_DELTA_SET")
            .put(CMD_ACTIVITY_REPORT_GET , "CMD_ACTIVITY_REPORT_GET")
            .put(CMD_MTU_GET , "CMD_MTU_GET")
            .put(CMD_DATA_ECHO , "CMD_DATA_ECHO")
            .put(CMD_ACTIVITY_DUMP_STREAMED , "CMD_ACTIVITY_DUMP_STREAMED")
            .put(CMD_CONNECTION_POWER_MODE , "CMD_CONNECTION_POWER_MODE")
            .put(CMD_LOCATION_SET , "CMD_LOCATION_SET")
            .put(CMD_BATTERY_EVT , "CMD_EVT_BATTERY")
            .put(CMD_NETWORK_PACKET_EVT , "CMD_NETWORK_PACKET_EVT")
            .put(CMD_NETWORK_PACKET_ACK, "CMD_NETWORK_PACKET_ACK")
            .build();

    /**
     * Same uniqueness rule as mCmdMap, for status codes and their names.
     */
    private static final ImmutableBiMap<Integer, String> mCmdStatusMap = ImmutableBiMap
            .<Integer, String>builder()
            .put(TLV_STATUS_OK , "STATUS_OK")
            .put(TLV_STATUS_BAD_PARAM , "STATUS_BAD_PARAM")
            .put(TLV_STATUS_CMD_UNKNOWN , "STATUS_CMD_UNKNOWN")
            .put(TLV_STATUS_CMD_NOP , "STATUS_CMD_NOP")
            .put(TLV_STATUS_EVT , "TLV_STATUS_EVT")
            .put(TLV_STATUS_CMD_ERROR_UNKNOWN , "STATUS_CMD_ERROR_UNKNOWN")
            .build();

    /**
     * TLVCore constructor
     * @param data the core tlv data to parse
     */
    TrackerTlvCore(final byte[] data) {
        // The array is kept by reference, not copied. The hex string is built once here, so later
        // changes to the array do not show in toString.
        mData = data;
        mToStringData = toStringData(data);
    }

    /**
     * Wrapper that checks what CMD is being received
     * @return the CMD as specified in the doc
     */
    @TLVCmdOp
    int getCmd() {
        // Masking drops the two flag bits, so 0x01 and 0xC1 both give command 1. Null or empty
        // data gives CMD_NONE.
        final int lowSixBit = 0x3F;
        return null != mData && 0 != mData.length ? mData[0] & lowSixBit : CMD_NONE;
    }

    /**
     * Checks if the provided data is for the given command.
     * @param data the data that may be dealt with.
     * @param cmd  the command to expect.
     *
     * @return {@code true} if the provided data is indeed for this command, {@code false} otherwise.
     */
    static boolean isForCmd(final byte[] data, @TLVCmdOp final int cmd) {
        // Unlike getCmd, this reads data[0] with no check, so data must be non-null and hold at
        // least one byte.
        final int lowSixBit = 0x3F;
        return (data[0] & lowSixBit) == cmd;
    }

    /**
     * Checks if the current command is to add a BSSID
     * @return the true if CMD == CMD_BSSID_ADD. False otherwise
     */
    boolean isCmdAddBSSID() {
        return getCmd() == CMD_BSSID_ADD;
    }

    /**
     * Checks if the current command is to delete a BSSID
     * @return the true if CMD == CMD_BSSID_DEL. False otherwise
     */
    boolean isCmdDelBSSID() {
        return getCmd() == CMD_BSSID_DEL;
    }

    /**
     * Checks if the command returned an 'unknown' status.
     * @return {@code true} if the command status is 'unknown', {@code false} otherwise.
     */
    boolean isCmdUnknownStatus() {
        // A signed byte comparison works here only because status 2 is below 128.
        return (mData != null && mData.length >= 2) && mData[1] == TLV_STATUS_CMD_UNKNOWN;
    }

    /**
     * Checks if the command was sent back with an OK status.
     * @return {@code true} if the command status is 'OK', {@code false} otherwise.
     */
    boolean isCmdStatusOK() {
        // isCmdStatus guarantees two bytes before mData[1] is read.
        return isCmdStatus() && mData[1] == TLV_STATUS_OK;
    }

    /**
     * Checks if a received packet contains a known command along with a
     * defined status.
     * @return <code>true</code> if this packet is of CMD kind, <code>false</code> otherwise.
     */
    boolean isCmdStatus() {
        // If data doesn't contain enough info, no need to go further.
        if ( !(mData != null && mData.length >= 2) ) {
            return false;
        }

        // Check if cmd & cmd status are known and can be extracted. In order to promise that, all
        // commands must be defined in 'mCmdMap'.
        final int lowSixBit = 0x3F;
        // Any flag bits are dropped, so a response and its command map to the same entry.
        final int cmd = mData[0] & lowSixBit;
        // The status is read unsigned so that 0xFE and 0xFF match 254 and 255 in the map; a raw
        // byte would be -2 and -1.
        final int status = mData[1] & 0xFF;
        // Both command and status must be known. A listed status byte after an unlisted command
        // still gives false.
        return mCmdMap.containsKey(cmd) && mCmdStatusMap.containsKey(status);
    }

    /**
     * Gets the corresponding name for the current status.
     * @return the status name if the data did contain a status, {@code STATUS_UNKNOWN} otherwise.
     */
    String getStatusName() {
        // -1 is never a key, so any packet failing isCmdStatus maps to "STATUS_UNKNOWN".
        final int status = isCmdStatus() ? mData[1] & 0xFF : -1;
        return mCmdStatusMap.getOrDefault(status, "STATUS_UNKNOWN");
    }


    /**
     * Checks whether more data is expected for the current command.
     * @return {@code true} if the command is set and the two high bits mark neither a
     * response (0xC0) nor an event (0x40), {@code false} otherwise.
     */
    boolean hasNext() {
        int cmd = getCmd();
        // Keeps only the two high bits. 0xC0 marks a response and 0x40 an event, while 0x00
        // (command) and 0x80 (special) count as incomplete. Example: 0x98 gives flags 0x80 and cmd
        // 24, so hasNext is true.
        final int flags = null != mData && 0 != mData.length ? mData[0] & 0xC0 : 0;
        final boolean isComplete = 0xC0 == flags || 0x40 == flags;
        // CMD_NONE, which includes null or empty data, never expects more.
        return (cmd != CMD_NONE && !isComplete);
    }

    /**
     * Offset of the raw data inside the object
     * @return the value of the next TLV to be parsed (starting at 1 in our TLV, not 0!)
     */
    int getTLVTypeOffset() {
        // Byte 0 is the command, so the first inner type sits at 1. The length and payload offsets
        // are final and follow any override of this value.
        return 1;
    }

    /**
     * Offset of the TLV length byte
     * @return the type offset + 1
     */
    final int getTLVLengthOffset() {
        return getTLVTypeOffset() + 1;
    }

    /**
     * Offset of the TLV payload
     * @return the length offset + 1
     */
    final int getTLVPayloadOffset() {
        return getTLVLengthOffset() + 1;
    }

    /**
     * Retrieves the current cmd name.
     * @return the CMD name as defined in cmdMap for the current object
     */
    String getCmdName() {
        final int cmd = getCmd();
        return mCmdMap.getOrDefault(cmd, "CMD_UNKNOWN");
    }

    /**
     * Builds the TLV object matching the command of the given data.
     * @param data the TLV data to be parsed
     * @return the task object we are dealing with
     */
    static TrackerTlvCore parse(final byte[] data) {

        final int lowSixBit = 0x3F;
        // Data must hold at least one byte. Flag bits are ignored, so a command, response or event
        // with the same low six bits gets the same class.
        final int cmd = data[0] & lowSixBit;

        final TrackerTlvCore tlvCore;
        // Commands without their own class fall back to a plain TrackerTlvCore. Add and delete
        // BSSID share one class.
        switch (cmd) {
            case CMD_BSSID_ADD:
            case CMD_BSSID_DEL:
                tlvCore = new TrackerTlvBSSID(data);
                break;
            case CMD_SIGFOX_ID:
                tlvCore = new TrackerTlvSigfoxID(data);
                break;
            case CMD_SIGFOX_REGION:
                tlvCore = new TrackerTlvSigfoxRegion(data);
                break;
            case CMD_UTC_DELTA_SET:
                tlvCore = new TrackerTlvUtcDelta(data);
                break;
            case CMD_ACTIVITY_REPORT_GET:
                tlvCore = new TrackerTlvActivityReports(data);
                break;
            case CMD_DATA_ECHO:
                tlvCore = new TrackerTlvEcho(data);
                break;
            case CMD_ACTIVITY_DUMP_STREAMED:
                tlvCore = new TrackerActivityStreamInfo(data);
                break;
            case CMD_LPWAN_OPERATOR_CONFIG_SET:
                tlvCore = new TrackerTlvLPWANConfig(data);
                break;
            case CMD_ACTIVITY_DUMP:
                tlvCore = new TrackerTlvActivity(data);
                break;
            case CMD_CONNECTION_POWER_MODE:
                tlvCore = new TrackerTlvPowerMode(data);
                break;
            case CMD_LOCATION_SET:
                tlvCore = new TrackerTlvLocation(data);
                break;
            case CMD_BATTERY_EVT:
                tlvCore = new TrackerTlvBatteryStatus(data);
                break;
            case CMD_NETWORK_PACKET_EVT:
                tlvCore = new TrackerTlvNetworkPacket(data);
                break;
            case CMD_NETWORK_PACKET_ACK:
                tlvCore = new TrackerTlvNetworkPacketAck(data);
                break;
            default:
                tlvCore = new TrackerTlvCore(data);
                break;
        }
        return tlvCore;
    }

    /**
     * Return a String representing a byte array
     */
    static String toStringData(byte[] data) {
        final StringBuilder builder = new StringBuilder();

        // Create our formatted data string that we are going to display
        builder.append("[");
        if (null != data && 0 < data.length) {
            for (final byte d : data) {
                // Example: {0x0A, 0xFF} becomes "[0A FF]"; bytes are printed unsigned.
                builder.append(String.format("%02X ", d));
            }
            // Removes the space left after the last byte. Null or empty data skips this and gives
            // "[]".
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append("]");
        return builder.toString();
    }

    @Override
    @Nonnull
    public String toString() {
        return mToStringData;
    }

    /**
     * Returns the internal array itself, and the cached toString does not follow changes made
     * through it.
     */
    byte[] getData() {
        return mData;
    }
}
