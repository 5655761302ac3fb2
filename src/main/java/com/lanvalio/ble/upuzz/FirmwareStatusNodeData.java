/*
 * Decodes the node-data frame, sent for status codes 3 and 4, which reports which node path is
 * being transferred and where. All fields are parsed once in the constructor and held in final
 * fields. Its layout differs from the other statuses: the firmware ID sits at bytes 1 to 4 and a
 * 128-byte path starts at byte 5. Sent count, offset and size follow as little-endian ints, then a
 * flags byte at 145.
 */
package com.lanvalio.ble.upuzz;

import com.google.common.base.MoreObjects;

import java.nio.ByteBuffer;
import java.util.Locale;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Firmware status node data
 */

@SuppressWarnings("WeakerAccess")
public class FirmwareStatusNodeData extends FirmwareStatusCore {
    private final int mOffset;
    private final int mNodeSize;
    private final int mDataFlag;
    private final int mSentData;
    private final String mNodePath;
    private final int mUnzipRequested;
    private final int mFirmwareID;

    /**
     * Constructor
     *
     * @param data Data raw
     */
    FirmwareStatusNodeData(final byte[] data) {
        super(data);
        // Bytes up to index 145 are read unconditionally, so the frame must hold at least 146
        // bytes. A shorter frame throws from these int parsers, since only the path parser catches
        // errors.
        mOffset = parseOffset();
        mNodeSize = parseSize();
        mDataFlag = parseDataFlag();
        mSentData = parseSentData();
        mNodePath = parseNodePath();
        mUnzipRequested = parseUnzipRequest();
        mFirmwareID = parseFirmwareId();
    }

    /**
     * Get path of node data
     *
     * @return Path
     */
    public String getNodePath() {
        return mNodePath;
    }

    /**
     * Get offset of node data
     *
     * @return Offset
     */
    public int getOffset() {
        return mOffset;
    }

    /**
     * Get node size of node data
     *
     * @return Node size
     */
    public int getNodeSize() {
        return mNodeSize;
    }

    /**
     * Get data flag of node data
     *
     * @return Data flag
     */
    public int getDataFlag() {
        return mDataFlag;
    }

    /**
     * Indicates if unzip is requested or not
     *
     * @return True if unzip is requested, false otherwise
     */
    public boolean unzipRequested() {
        // Only an exact 1 counts; parseUnzipRequest masks bit 0, so the stored value is either 0
        // or 1.
        return mUnzipRequested == 1;
    }

    @Override
    public int getFirmwareID() {
        return mFirmwareID;
    }

    @Override
    public int parseFirmwareId() {
        // Overrides the base layout, which starts at byte 2, because here the ID begins right
        // after the status byte. Bytes 1 to 4 are reversed for a big-endian read.
        final byte[] tmp = new byte[4];

        tmp[0] = mData[4];
        tmp[1] = mData[3];
        tmp[2] = mData[2];
        tmp[3] = mData[1];

        return ByteBuffer.wrap(tmp).getInt();
    }

    private String parseNodePath() {
        String path = "";
        try {
            // Reads path bytes 5 to 132 and trims NUL padding. Any failure, including a short
            // frame, leaves an empty path.
            path = new String(mData, 5, 128, "UTF-8").trim();
        } catch (Throwable ignore) {
        }

        return path;
    }

    private int parseSentData() {
        byte[] tmp = new byte[4];

        // Each int in this frame is stored little-endian and reversed for ByteBuffer: sent count
        // at bytes 133 to 136, offset at 137 to 140, size at 141 to 144.
        tmp[0] = mData[136];
        tmp[1] = mData[135];
        tmp[2] = mData[134];
        tmp[3] = mData[133];

        return ByteBuffer.wrap(tmp).getInt();
    }

    private int parseOffset() {
        byte[] tmp = new byte[4];

        tmp[0] = mData[140];
        tmp[1] = mData[139];
        tmp[2] = mData[138];
        tmp[3] = mData[137];

        return ByteBuffer.wrap(tmp).getInt();
    }

    private int parseSize() {
        byte[] tmp = new byte[4];

        tmp[0] = mData[144];
        tmp[1] = mData[143];
        tmp[2] = mData[142];
        tmp[3] = mData[141];

        return ByteBuffer.wrap(tmp).getInt();
    }

    private int parseUnzipRequest() {
        return (mData[145] & 0x01);
    }

    private int parseDataFlag() {
        // The flag is byte 145 without its unzip bit. The byte is sign-extended before the shift,
        // so 0x05 gives flag 2 (WHOLE_NODE) with unzip set, while a byte of 0x80 or above gives a
        // negative flag.
        return mData[145] >> 1;
    }

    private String toStringDataFlag() {
        final int CMD_NODE_DATA_FLAG_CONTENT = 0;
        final int CMD_NODE_DATA_FLAG_TREE = 1;
        final int CMD_NODE_DATA_FLAG_COMPLETE = 2;
        String flag;

        switch (mDataFlag) {
            case CMD_NODE_DATA_FLAG_CONTENT:
                flag = "NODE_DATA_CONTENT";
                break;
            case CMD_NODE_DATA_FLAG_TREE:
                flag = "NODE_TREE";
                break;
            case CMD_NODE_DATA_FLAG_COMPLETE:
                flag = "WHOLE_NODE";
                break;
            default:
                // Casting back to byte prints an unknown flag as at most two hex digits, so -1
                // shows as ff.
                flag = String.format(Locale.US, "UNKNOWN[%x]", (byte) mDataFlag);
        }

        return flag;
    }

    @NonNull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("NodePath", mNodePath)
                .add("Offset", mOffset)
                .add("Size", mNodeSize)
                .add("Sent", mSentData)
                .add("UnzipRequested", unzipRequested())
                .add("DataFlag", toStringDataFlag())
                .add("FirmwareID", String.format("%08X", mFirmwareID))
                .add("Status", toStringStatus())
                .toString();
    }
}
