/*
 * Update status; reason, version and firmware ID are parsed when it is constructed.
 */
package com.lanvalio.ble.upuzz;

class FirmwareStatusUpdate extends FirmwareStatusCore1 {
    FirmwareStatusUpdate(final byte[] data) {
        super(data);
    }
}
