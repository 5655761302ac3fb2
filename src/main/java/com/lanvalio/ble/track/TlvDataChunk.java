package com.lanvalio.ble.track;

import com.lanvalio.ble.upuzz.FirmwareDataChunk;

import java.nio.ByteBuffer;

/**
 * One write of a {@link TlvDataStream}: the firmware data chunk of the update service,
 * carrying a part of a TLV command.
 */
class TlvDataChunk extends FirmwareDataChunk {

    /**
     * dataSize counts payload bytes only; the buffer also holds the leading command byte.
     */
    TlvDataChunk(String name, int index, int command, int dataSize, ByteBuffer byteBuffer) {
        super(name, index, command, dataSize, byteBuffer);
    }
}
