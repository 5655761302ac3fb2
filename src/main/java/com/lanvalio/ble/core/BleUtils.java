/*
 * Helpers for BLE scanning: ParseRecord splits raw advertising bytes into a map from data type to
 * hex string, and getServiceUUID turns that map into a UUID string. The remaining methods check
 * the platform BLE feature and format a device address for display.
 */
package com.lanvalio.ble.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import java.util.Arrays;

class BleUtils {
    /**
     * Advertising data type codes used as keys in the map ParseRecord returns; getServiceUUID
     * reads only the 32-bit and 128-bit complete UUID entries.
     */
    static final int DATA_TYPE_FLAGS = 0x01;
    static final int DATA_TYPE_16BitUUIDInc = 0x02;
    static final int DATA_TYPE_16BitUUIDCom = 0x03;
    static final int DATA_TYPE_32BitUUIDInc = 0x04;
    static final int DATA_TYPE_32BitUUIDCom = 0x05;
    static final int DATA_TYPE_128BitUUIDInc = 0x06;
    static final int DATA_TYPE_128BitUUIDCom = 0x07;
    static final int DATA_TYPE_SHORTNAME = 0x08;
    static final int DATA_TYPE_LOCALNAME = 0x09;
    static final int DATA_TYPE_TXPOWERLEVEL = 0x0A;
    static final int DATA_TYPE_DEVICECLASS = 0x0D;
    static final int DATA_TYPE_SIMPLEPAIRHASH = 0x0E;
    static final int DATA_TYPE_SIMPLEPAIRRAND = 0x0F;
    static final int DATA_TYPE_DEVICEID = 0x10;
    static final int DATA_TYPE_SECURITYMANAGER = 0x11;
    static final int DATA_TYPE_SLAVEINTERVALRA = 0x12;
    static final int DATA_TYPE_16BitSSUUID = 0x14;
    static final int DATA_TYPE_128BitSSUUID = 0x15;
    static final int DATA_TYPE_SERVICEDATA = 0x16;
    static final int DATA_TYPE_PTADDRESS = 0x17;
    static final int DATA_TYPE_RTADDRESS = 0x18;
    static final int DATA_TYPE_APPEARANCE = 0x19;
    static final int DATA_TYPE_DEVADDRESS = 0x1b;
    static final int DATA_TYPE_LEROLE = 0x1c;
    static final int DATA_TYPE_PAIRINGHASH = 0x1d;
    static final int DATA_TYPE_PAIRINGRAND = 0x1e;
    static final int DATA_TYPE_32BitSSUUID = 0x1f;
    static final int DATA_TYPE_32BitSERDATA = 0x20;
    static final int DATA_TYPE_128BitSERDATA = 0x21;
    static final int DATA_TYPE_SECCONCONF = 0x22;
    static final int DATA_TYPE_SECCONRAND = 0x23;
    static final int DATA_TYPE_3DINFDATA = 0x3D;
    static final int DATA_TYPE_MANDATA = 0xFF;

    /**
     * Walks length-type-value records, where the length byte counts the type byte plus the value,
     * storing each value as lowercase hex with its bytes reversed so little-endian fields read in
     * the usual order. A later record of a type overwrites an earlier one, and empty values are
     * skipped. Example: 03 03 0d 18 gives type 0x03 and value "180d".
     */
    static SparseArray<String> ParseRecord(byte[] data) {
        SparseArray<String> map = new SparseArray<>();

        for (int i = 0; i < data.length && data[i] != 0x0; ) {
            int len = data[i++] & 0xFF;
            if (i >= data.length) {
                break; // Truncated record
            }
            int type = data[i++] & 0xFF;
            if (type == 0x0) {
                break; // End of data
            }
            // The value takes len-1 bytes after the type; if they run past the array, parsing
            // stops and records already read are kept.
            if (len < 1 || i + len - 1 > data.length) {
                break; // Truncated record
            }

            byte[] raw = Arrays.copyOfRange(data, i, i + len - 1);
            i += len - 1;
            if (raw.length > 0) {
                StringBuilder sb = new StringBuilder(2 * raw.length);

                for (int j = raw.length - 1; j >= 0; j--) {
                    sb.append(String.format("%02x", raw[j]));
                }
                map.put(type, sb.toString());
            }
        }

        return map;
    }

    /**
     * Prefers the 128-bit complete list, then the 32-bit one, and returns an empty string when
     * neither is present; 16-bit entries are not consulted.
     */
    static String getServiceUUID(SparseArray<String> advRecord) {
        String uuid;
        if (advRecord.get(DATA_TYPE_128BitUUIDCom) != null) {
            String rawUuid = advRecord.get(DATA_TYPE_128BitUUIDCom);
            // Splits the hex digits 8-4-4-4-rest into UUID form; a value shorter than 20
            // characters makes substring throw.
            uuid = rawUuid.substring(0, 8) + '-' + rawUuid.substring(8, 12) + '-' + rawUuid.substring(12, 16) + '-' + rawUuid.substring(16, 20) + '-' + rawUuid.substring(20);
        } else if (advRecord.get(DATA_TYPE_32BitUUIDCom) != null) {
            uuid = advRecord.get(DATA_TYPE_32BitUUIDCom) + "-0000-1000-8000-00805f9b34fb";
        } else {
            uuid = "";
        }
        return uuid;
    }

    public static boolean hasBleSupport(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static String devicePrettyName(BluetoothDevice device) {
        return String.format("Mac: %s", device.getAddress());
    }
}
