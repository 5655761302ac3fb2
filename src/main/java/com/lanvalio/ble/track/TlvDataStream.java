package com.lanvalio.ble.track;

import com.lanvalio.ble.upuzz.FirmwareDataStream;

import java.nio.ByteBuffer;

/**
 * A TLV command too long for one write, sent as a stream of chunks: the firmware data stream
 * of the update service, holding {@link TlvDataChunk}s.
 * <p>
 * Each chunk is the command byte followed by the next part of the payload. The command byte
 * of the first chunk has the streamed bit (0x80) set, the one of the last chunk the end bit
 * (0x40), so a payload that fits in one write is sent as an ordinary command (0xC0).
 */
class TlvDataStream extends FirmwareDataStream {

    @Override
    public TlvDataChunk get() {
        return (TlvDataChunk) super.get();
    }

    static class Builder {

        private final String mName;
        private final int mCmd;
        private final byte[] mPayload;
        private final int mMaxSize;

        /**
         * @param name    name of the stream, for the logs
         * @param cmd     the TLV command
         * @param payload the TLV payload of the command
         * @param maxSize the maximum size of a write
         */
        Builder(String name, int cmd, byte[] payload, int maxSize) {
            mName = name;
            mCmd = cmd;
            mPayload = payload;
            mMaxSize = maxSize;
        }

        TlvDataStream build() {
            final TlvDataStream stream = new TlvDataStream();
            // One byte of each write is the command byte. Example: maxSize 20, payload 45 gives
            // chunks of 19, 19 and 7 bytes with codes cmd|0x80, cmd and cmd|0x40.
            final int chunkSize = mMaxSize - 1;
            int offset = 0;
            int index = 0;
            // A do-while so an empty payload still sends one chunk: the command byte cmd|0xC0
            // alone.
            do {
                final int size = Math.min(chunkSize, mPayload.length - offset);
                final int first = (offset == 0) ? 0x80 : 0x00;
                final int last = (offset + size >= mPayload.length) ? 0x40 : 0x00;
                // The command is ORed with the flags, so its own 0x80 and 0x40 bits would read as
                // the streamed and end bits.
                final int code = mCmd | first | last;
                final ByteBuffer buffer = ByteBuffer.allocate(1 + size);
                buffer.put((byte) code).put(mPayload, offset, size);
                stream.add(new TlvDataChunk(mName, index++, code, size, buffer));
                offset += size;
            } while (offset < mPayload.length);
            return stream;
        }
    }
}
