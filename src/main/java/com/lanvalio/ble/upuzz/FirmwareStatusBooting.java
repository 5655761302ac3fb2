/*
 * Booting status frame; only the status byte is parsed, with no reason or version.
 */
package com.lanvalio.ble.upuzz;

final class FirmwareStatusBooting extends FirmwareStatusCore {
    FirmwareStatusBooting(final byte[] data) {
        super(data);
    }
}
