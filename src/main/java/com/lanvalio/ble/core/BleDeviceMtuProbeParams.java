/*
 * Holds immutable MTU-probing settings for a device: the service, the command and status
 * characteristics, the command and TLV type codes for the echo and MTU-read exchanges, and an MTU
 * recorded as verified. Instances come only from the Builder. Its build step derives the supported
 * flag from the other settings, so check hasProbingSupported before relying on the UUIDs and
 * codes.
 */
package com.lanvalio.ble.core;

import java.util.UUID;

public class BleDeviceMtuProbeParams {

    private final int mEchoCmd;
    private final int mEchoTlvType;
    private final int mMtuCmd;
    private final int mMtuTlvType;
    private final int mMtuVerified;
    private final UUID mService;
    private final UUID mCmdCharacteristic;
    private final UUID mStatusCharacteristic;
    /**
     * Computed by build from all settings, not copied from setSupported alone.
     */
    private final boolean mProbingSupported;

    private BleDeviceMtuProbeParams(final boolean supported,
                                    final int mtu,
                                    final UUID service,
                                    final UUID cmdChar,
                                    final UUID statusChar,
                                    final int echoCmd,
                                    final int echoTlvType,
                                    final int mtuCmd,
                                    final int mtuTlvType) {
        mEchoCmd = echoCmd;
        mEchoTlvType = echoTlvType;
        mMtuCmd = mtuCmd;
        mMtuTlvType = mtuTlvType;
        mMtuVerified = mtu;
        mService = service;
        mCmdCharacteristic = cmdChar;
        mStatusCharacteristic = statusChar;
        mProbingSupported = supported;
    }

    /**
     * True only when probing was requested and every required setting was supplied.
     */
    public boolean hasProbingSupported() {
        return mProbingSupported;
    }

    public int getEchoCmd() {
        return mEchoCmd;
    }

    public int getEchoTlvType() {
        return mEchoTlvType;
    }

    public int getMtuReadCmd() {
        return mMtuCmd;
    }

    public int getMtuReadTlvType() {
        return mMtuTlvType;
    }

    /**
     * -1 when no positive MTU was set.
     */
    public int getMtuVerified() {
        return mMtuVerified;
    }

    public UUID getService() {
        return mService;
    }

    public UUID getCmdCharacteristic() {
        return mCmdCharacteristic;
    }

    public UUID getStatusCharacteristic() {
        return mStatusCharacteristic;
    }
    
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int echoCmd;
        private int echoTlvType;
        private int mtuCmd;
        private int mtuTlvType;
        private int mtu;
        private boolean supported;
        private UUID service;
        private UUID cmdChar;
        private UUID statusChar;

        /**
         * Each default is chosen so that a field left untouched fails the checks in build: command
         * codes 0, TLV types and MTU -1, UUIDs null.
         */
        private Builder() {
            echoCmd = 0;
            echoTlvType = -1;
            mtuCmd = 0;
            mtuTlvType = -1;
            mtu = -1;
            supported = false;
            service = null;
            cmdChar = null;
            statusChar = null;
        }

        public Builder setEchoCmd(final int cmd) {
            echoCmd = cmd;
            return this;
        }

        public Builder setEchoTlvType(final int type) {
            echoTlvType = type;
            return this;
        }

        public Builder setMtuReadCmd(final int cmd) {
            mtuCmd = cmd;
            return this;
        }

        public Builder setMtuReadTlvType(final int type) {
            mtuTlvType = type;
            return this;
        }

        /**
         * Zero or negative values are stored as -1.
         */
        public Builder setMtuVerified(final int mtuApp) {
            mtu = mtuApp > 0 ? mtuApp : -1;
            return this;
        }

        public Builder setSupported(final boolean isSupported) {
            supported = isSupported;
            return this;
        }

        public Builder setService(final UUID serviceUuid) {
            service = serviceUuid;
            return this;
        }

        public Builder setCmdCharacteristic(final UUID charCmd) {
            cmdChar = charCmd;
            return this;
        }

        public Builder setStatusCharacteristic(final UUID charStatus) {
            statusChar = charStatus;
            return this;
        }

        /**
         * Probing stays off unless setSupported(true) was called, all three UUIDs are non-null,
         * both command codes are positive and both TLV types are zero or more. For example,
         * skipping setMtuReadTlvType leaves it at -1 and disables probing. All other values are
         * kept either way.
         */
        public BleDeviceMtuProbeParams build() {
            final boolean isSupported =
                            supported &&
                                            service != null &&
                                            cmdChar != null &&
                                            statusChar != null &&
                                            echoCmd > 0 &&
                                            echoTlvType >= 0 &&
                                            mtuCmd > 0 &&
                                            mtuTlvType >= 0;

            return new BleDeviceMtuProbeParams(isSupported,
                                               mtu,
                                               service,
                                               cmdChar,
                                               statusChar,
                                               echoCmd,
                                               echoTlvType,
                                               mtuCmd,
                                               mtuTlvType);
        }
    }
}
