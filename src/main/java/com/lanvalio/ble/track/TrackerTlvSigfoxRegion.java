/*
 * Keeps the raw frame unparsed and reports only the command name plus the base class's text of the
 * data in toString.
 */
package com.lanvalio.ble.track;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;

class TrackerTlvSigfoxRegion extends TrackerTlvCore {

    TrackerTlvSigfoxRegion(byte[] data) {
        super(data);
    }

    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("cmd", getCmdName())
                          .add("DATA", super.toString())
                          .toString();
    }
}
