/*
 * Ready status; reason, version and firmware ID are parsed when it is constructed.
 */
package com.lanvalio.ble.upuzz;

class FirmwareStatusReady extends FirmwareStatusCore1 {
    FirmwareStatusReady(final byte[] data) {
        super(data);
    }
}
