/*
 * Installing status frame; it keeps only the status byte, with no further fields parsed.
 */
package com.lanvalio.ble.upuzz;

final class FirmwareStatusInstalling extends FirmwareStatusCore {
    FirmwareStatusInstalling(final byte[] data) {
        super(data);
    }
}
