/*
 * Static helpers drive a tracker over BLE and sync its tracking mode with the cloud, and a Builder
 * assembles a configured TrackerController. The ring and auth helpers encode a small payload and
 * write it to characteristics of the secure service named by the given BLE settings.
 * uploadTrackingMode compares the device mode with the cloud copy and sends an update unless the
 * two match and no request is pending. The Builder pulls settings and the cloud manager from a
 * Context. build() then wires flags, MTU probing, a discovery RSSI threshold and a post-connect
 * tracking-mode check into a new controller.
 */
package com.lanvalio.track.bluetooth;

import android.content.Context;

import com.lanvalio.appkit.Log;
import com.lanvalio.ble.track.TrackerBleSettings;
import com.lanvalio.ble.track.TrackerController;
import com.lanvalio.track.APPSettings;
import com.lanvalio.track.APPSettingsManager;
import com.lanvalio.track.Util.BinaryUtil;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerSign;
import com.lanvalio.track.cloud.CloudTrackersManager;

import java.nio.ByteBuffer;

final public class TrackerControllerFactory {
    private static final String DTAG = TrackerControllerFactory.class.getSimpleName();

    public static TrackerControllerFactory.Builder builder() {
        return new TrackerControllerFactory.Builder();
    }

    public static void sendRingCmd(final TrackerController trackerController, final String macAddress, int durationInMs,
                                   TrackerBleSettings bleSettings) {
        // The duration is sent as 16-bit little-endian, low byte first, so 1000 ms (0x03E8) gives
        // {0xE8, 0x03}. Bits above 16 are dropped.
        byte[] cmd = new byte[2];
        cmd[0] = (byte)(durationInMs & 0x00FF);
        cmd[1] = (byte)((durationInMs >> 8) & 0x00FF);

        // Send ringing cmd
        trackerController.writeCharacteristic(macAddress,
                bleSettings.getBleSecureServiceUUID(),
                bleSettings.getBleSecureRingUUID(),
                cmd);
    }

    public static void sendWriteSecureAuth(final TrackerController controller, final String macAddress,
                                           TrackerBleSettings bleSettings, final CloudTrackerSign sign,
                                           final int counter) {
        // The payload is one counter byte followed by the signature bytes. Only the counter's low
        // 8 bits survive the cast, so 257 is sent as 1.
        ByteBuffer cmd = ByteBuffer.allocate(1 + sign.getValue().length);
        cmd.put((byte)counter)
            .put(sign.getValue());

        controller.writeCharacteristic(macAddress,
            bleSettings.getBleSecureServiceUUID(),
            bleSettings.getBleSecureAuthUUID(),
            cmd);
    }

    /**
     * This is a helper method that uploads Tracker BLE Tracking Mode to the cloud.
     * @param trackersManager trackers cloud manager
     * @param tracker cloud representation of the tracker
     * @param mode tracking mode value
     * @param params tracking mode parameter values (payload)
     */
    public static void uploadTrackingMode(final CloudTrackersManager trackersManager,
                                          final CloudTracker tracker,
                                          int mode,
                                          byte[] params) {
        final String macAddress = tracker.computeMacAddress();
        String paramsHex = (params == null) ? null : BinaryUtil.hexlify(params);

        // Sending is skipped only when both checks hold: the cloud has this mode with the same hex
        // params, and nothing is awaiting a reply. If a request is pending, a sync goes out even
        // though the values already match.
        if (tracker.hasTrackingMode(mode, paramsHex) && tracker.hasNoTrackingModeRequestPending()) {
            Log.i(DTAG, "Ble Tracking mode already in sync with cloud for " + macAddress);
        } else {
            // Without params, the mode goes out as part of a full tracker config update. With
            // params, a dedicated mode-plus-params sync is used instead.
            if (paramsHex == null) {

                Log.i(DTAG, "Ble Tracking mode sync to cloud for " + macAddress);
                tracker.setCustomTrackingMode(mode);
                trackersManager.sendTrackerConfigUpdate(tracker);
            } else {
                trackersManager.sendTrackingModeParamsSync(tracker, mode, paramsHex);
            }
        }
    }

    public static class Builder {
        /**
         * Sentinel meaning that the controller's discovery RSSI is left unchanged.
         */
        private static final int INVALID_RSSI = -999;
        private CloudTrackersManager mTrackersManager = null;
        private Context mContext = null;
        private APPSettings mSettings = null;
        private CloudTracker mTracker = null;
        private String mOwner = null;

        private boolean mSendTime = false;
        private boolean mVibrate = false;
        private boolean mRssiNotify = false;
        private long mRssiNotifyInterval = 0;
        private int mDiscoverRssi = INVALID_RSSI;

        private Builder() {
            // private constructor
        }

        /**
         * This setter also overwrites mDiscoverRssi from settings, so call setDiscoverRssi after
         * setContext or its value is lost.
         */
        public Builder setContext(Context context) {
            mContext = context;
            mSettings = APPSettingsManager.getInstance(context).getSettings();
            mTrackersManager = CloudTrackersManager.getInstance(context);

            // Read discovery RSSI threshold from settings
            mDiscoverRssi = mSettings.getBleDiscoverRSSI();
            return this;
        }

        public Builder setOwner(final String owner) {
            mOwner = owner;
            return this;
        }

        public Builder setTracker(final CloudTracker tracker) {
            mTracker = tracker;
            return this;
        }

        public Builder setAutoSendTime(boolean flag) {
            mSendTime = flag;
            return this;
        }

        public Builder setVibrate(boolean flag) {
            mVibrate = flag;
            return this;
        }

        public Builder setRssiNotify(boolean flag) {
            mRssiNotify = flag;
            return this;
        }

        public Builder setRssiNotifyInterval(long interval) {
            mRssiNotifyInterval = interval;
            return this;
        }

        public Builder setDiscoverRssi(int value) {
            mDiscoverRssi = value;
            return this;
        }

        /**
         * Without setContext, the context, settings and trackers manager stay null and are passed
         * on as they are. Without a tracker, the address is null.
         */
        public TrackerController build() {
            String address = (mTracker == null) ? null : mTracker.computeMacAddress();
            TrackerController controller = (new TrackerController(mContext, mSettings, address))
                .setAutoSendTime(mSendTime)
                .setVibrate(mVibrate)
                .setRssiNotify(mRssiNotify)
                .setRssiNotifyInterval(mRssiNotifyInterval)
                .setOwner(mOwner);

            // MTU probing is configured only when a tracker is set, using that tracker's own
            // support flag.
            if (mTracker != null && address != null) {
                final boolean probingEnabled = mTracker.hasBleMtuProbingSupport();
                controller.withMtuProbing(address, probingEnabled);
            }

            // The threshold is skipped when neither setContext nor setDiscoverRssi ran, or when a
            // caller set -999 itself.
            if (mDiscoverRssi != INVALID_RSSI) {
                controller.setDiscoverRssi(mDiscoverRssi);
            }

            if (mTracker != null) {
                mTracker.hasSignKeys();
            }

            // Add post-connect routine for tracking mode cloud/ble sync check
            controller.addPostConnectRoutine(address,
                new TaskModeCheck(mTrackersManager, mSettings, mTracker).setController(controller));

            return controller;
        }
    }
}
