/*
 * Holds one outgoing chunk of firmware data: a name, a sequence index, a one-byte command code, a
 * payload size and the buffer that carries the bytes. Chunks are queued in FirmwareDataStream.
 */
package com.lanvalio.ble.upuzz;

import com.google.common.base.MoreObjects;

import java.nio.ByteBuffer;

import org.checkerframework.checker.nullness.qual.NonNull;

public class FirmwareDataChunk {
    private final int mCmd;
    private final String mName;
    private final int mIndex;
    private final ByteBuffer mByteBuffer;
    private final int mPayloadLen;

    protected FirmwareDataChunk(final String name, int index, int command, int dataSize, ByteBuffer byteBuffer) {
        mCmd = command;
        mName = name;
        mIndex = index;
        mByteBuffer = byteBuffer;
        mPayloadLen = dataSize;
    }

    public byte[] getData() {
        // Returns the buffer's backing array itself, not a copy. It ignores position, limit and
        // mPayloadLen, and throws if the buffer has no accessible array.
        return mByteBuffer.array();
    }

    public int getIndex() {
        return mIndex;
    }

    @NonNull
    @Override
    public String toString() {
        // The command prints as at least two uppercase hex digits, so 10 becomes 0A.
        return MoreObjects.toStringHelper(this)
                .add("name", mName)
                .add("I", mIndex)
                .add("CMD", String.format("%02X", mCmd))
                .add("SZ", mPayloadLen)
                .toString();
    }
}
