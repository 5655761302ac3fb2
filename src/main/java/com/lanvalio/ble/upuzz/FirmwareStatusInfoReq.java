/*
 * Info-request status; construction parses reason, version and firmware ID from the frame.
 */
package com.lanvalio.ble.upuzz;

class FirmwareStatusInfoReq extends FirmwareStatusCore1 {
    FirmwareStatusInfoReq(final byte[] data) {
        super(data);
    }
}
