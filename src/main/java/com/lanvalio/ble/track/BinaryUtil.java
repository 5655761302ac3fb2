package com.lanvalio.ble.track;

import com.google.common.io.BaseEncoding;

import java.util.Locale;

/**
 * Conversions between bytes and their hexadecimal text.
 */
public class BinaryUtil {

    /**
     * Protected so the class is not created on its own; its methods are static.
     */
    protected BinaryUtil() {
    }

    /**
     * @return the bytes as lower case hexadecimal text, e.g. "0a1b"
     */
    public static String hexlify(byte[] data) {
        return BaseEncoding.base16().lowerCase().encode(data);
    }

    /**
     * @return the bytes of a hexadecimal text (either case), or null if it is not one
     */
    public static byte[] unhexlify(String hex) {
        try {
            // Guava's base16() accepts only upper case, hence the conversion. Locale.ROOT keeps
            // the case mapping independent of the device language. Odd length or a non-hex
            // character throws IllegalArgumentException, turned into null. Null input is not
            // handled.
            return BaseEncoding.base16().decode(hex.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * @return the bytes for the logs, e.g. "[0A 1B]", "[]" for none
     */
    public static String prettyStringFrom(byte[] data) {
        return TrackerTlvCore.toStringData(data);
    }
}
