package com.lanvalio.ble.upuzz;

/**
 * Firmware status complete
 */
public class FirmwareStatusComplete extends FirmwareStatusCore1 {
    /**
     * Constructor
     *
     * @param data Data raw
     */
    FirmwareStatusComplete(final byte[] data) {
        // Status 6; the parent constructor parses reason, version and ID.
        super(data);
    }
}
