/*
 * Decodes a battery status TLV buffer into voltage, charge percent, temperature and charging
 * state; each keeps its default (-1, -1, -999, false) when its record is absent. Records are read
 * as type/length pairs starting at byte 2, known types are decoded in place, and the offset always
 * advances by the declared length. The string form is computed once in the constructor and
 * returned unchanged by toString.
 */
package com.lanvalio.ble.track;

import com.google.common.base.MoreObjects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.annotation.Nonnull;

final class TrackerTlvBatteryStatus extends TrackerTlvCore {

    private final String mToStringHelper;
    private int voltage = -1;
    private int percent = -1;
    private int temperature = -999;
    private boolean isCharging = false;
    private final boolean isValid;

    TrackerTlvBatteryStatus(byte[] data) {

        super(data);

        /* Data sanity check */
        isValid = data != null &&
                (data.length > 14) &&
                ((data[0] & 0x3f) == 35);

        // Valid means more than 14 bytes and the low six bits of byte 0 equal to 35; no particular
        // record has to be present.
        if (isValid) {
            int offset = 2;
            do {
                if (offset + 1 >= data.length) {
                    break;
                }
                // Type and length are masked so they read as unsigned values.
                final int  type = data[offset] & 0xFF;
                final int length = data[offset + 1] & 0xFF;
                offset += 2;

                switch (type) {
                    case 26:
                        /* Voltage */
                        if (offset + 2 <= data.length) {
                            // getChar reads an unsigned 16-bit value, so the voltage ranges from 0
                            // to 65535.
                            voltage = ByteBuffer.wrap(data, offset, 2)
                                                .order(ByteOrder.LITTLE_ENDIAN)
                                                .getChar();
                        }
                        break;
                    case 28:
                        /* Charge percent */
                        if (offset < data.length) {
                            // The byte is signed, so a raw 0xFF gives -1, the same as the
                            // missing-value default.
                            percent = data[offset] ;
                        }
                        break;
                    case 25:
                        /* Charging state */
                        if (offset < data.length) {
                            isCharging = data[offset] == 1;
                        }
                        break;
                    case 27:
                        /* Temperature */
                        if (offset + 2 <= data.length) {
                            // getShort is signed, so values below zero decode as negative; for
                            // example, bytes F6 FF give -10.
                            temperature = ByteBuffer.wrap(data, offset, 2)
                                                    .order(ByteOrder.LITTLE_ENDIAN)
                                                    .getShort();
                        }
                        break;
                    default:
                        /* Unknown TLV. Drop it. */
                        break;
                }
                // The offset moves by the declared length for every type, so unknown records are
                // skipped whole, and the decoders above never use the length.
                offset += length;
            } while (offset < data.length);

            mToStringHelper = MoreObjects.toStringHelper(this)
                                         .add("mv", voltage)
                                         .add("temperature", temperature)
                                         .add("percent", percent)
                                         .add("charging", isCharging)
                                         .toString();
        } else {
            // For invalid input, only the raw data is printed.
            mToStringHelper = MoreObjects.toStringHelper(this)
                                         .add("data", super.toString())
                                         .toString();
        }
    }

    boolean isValid() {  return isValid; }

    boolean isCharging() {
        return isCharging;
    }

    int getTemperature() {
        return temperature;
    }

    int getVoltage() { return voltage; }

    int getPercent() { return  percent; }

    @Nonnull
    @Override
    public String toString() {

        return mToStringHelper;
    }
}
