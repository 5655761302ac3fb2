package com.lanvalio.track.setup;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.lanvalio.appkit.Log;
import com.lanvalio.ble.core.BleDevice;
import com.lanvalio.ble.track.TrackerController;
import com.lanvalio.ble.track.TrackerControllerCB;
import com.lanvalio.ble.track.TrackerSecureData;
import com.lanvalio.track.APPSettings;
import com.lanvalio.track.APPSettingsManager;
import com.lanvalio.track.R;
import com.lanvalio.track.bluetooth.TrackerControllerFactory;
import com.lanvalio.track.bluetooth.TrackerSecurityInitializerListener;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerKeys;
import com.lanvalio.track.cloud.CloudTrackerSecurityListener;
import com.lanvalio.track.cloud.CloudTrackerSign;
import com.lanvalio.track.cloud.CloudTrackersManager;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Perform the following actions to initialize a tracker security and tracking mode
 * <p/>
 *
 * <ol>
 *   <li>Connect to tracker</li>
 *   <li>Read the hardware revision and the secure auth data</li>
 *   <li>Send secure auth sign request to server</li>
 *   <li>Fetch secure auth keys from server</li>
 *   <li>Write secure auth to tracker</li>
 *   <li>Write secure bound keys</li>
 *   <li>Set Default tracking mode</li>
 *   <li>Release connections</li>
 * </ol>
 *
 * Errors reported by the server are logged and shown to the user as a toast; the process is not retried.
 */
public class TrackerSecurityInitializer {

  private static final String DTAG = "TrackerSecurityInitializer";

  /**
   * A Handler built with no arguments binds to the Looper of the constructing thread. Posted steps
   * continue on that thread.
   */
  private final Handler mHandler = new Handler();

  private final Context mContext;
  private final CloudTracker mTracker;
  private final TrackerController mController;
  private final CloudTrackersManager mTrackersManager;
  private final APPSettings mSettings;
  private final String mAddress;

  private CloudTrackerSign mTrackerSign = null;
  private CloudTrackerKeys mTrackerKeys = null;

  private String mTrackerHwRevision = null;

  private TrackerSecurityInitializerListener mListener = null;

  public TrackerSecurityInitializer(CloudTracker tracker, Context context) {

    mTracker = tracker;
    mContext = context;
    mAddress = tracker.computeMacAddress();
    mSettings = APPSettingsManager.getInstance(context).getSettings();
    mTrackersManager = CloudTrackersManager.getInstance(context);
    // The controller does not send the time or vibrate on connect, and it is tagged with this
    // class as owner.
    mController = new TrackerController(context, mSettings, mAddress)
        .setAutoSendTime(false)
        .setVibrate(false)
        .setOwner(DTAG);
  }

  /**
   * Must run before initialize, or the cloud and BLE responses that drive each step are never
   * received.
   */
  public TrackerSecurityInitializer onResume() {
    Log.i(DTAG, "onResume()");
    CloudTrackersManager.register(mCloudSecurityListener);
    mController.onResume()
        .setListener(mTrackerControllerCB);
    return this;
  }

  public TrackerSecurityInitializer onDestroy() {
    Log.i(DTAG, "onDestroy()");
    // Drops posted steps so that none of them runs after teardown.
    mHandler.removeCallbacksAndMessages(null);
    // Clears the busy flag set by initialize, even if the chain stopped partway.
    mTracker.setConfigureInProgress(false);
    CloudTrackersManager.unregister(mCloudSecurityListener);
    mController.setListener(null)
        .onDestroy();
    return this;
  }

  public synchronized TrackerSecurityInitializer setListener(TrackerSecurityInitializerListener listener) {
    mListener = listener;
    return this;
  }

  public synchronized void initialize() {
    Log.i(DTAG, "Start security settings init for " + mController);

    // Open connection to tracker
    mTracker.setConfigureInProgress(true);
    // Closing first means an existing connection is replaced. The chain then advances from
    // onConnected.
    mController.closeConnections();
    mController.openConnections();
  }

  /********************************************************************************************
   * onTrackerConnected
   ********************************************************************************************/

  /**
   * Step 1 - The tracker is connected, read its hardware revision
   */
  private void onTrackerConnected() {
    // Read the tracker's hardware revision first
    if (!mController.readHardwareRevision(mAddress)) {
      // The revision read was not started, continue the initialization process
      sendReadSecureAuth();
    }
  }

  /*****************************************************************************************************
   * onTrackerSigned / fetchTrackerKeys / onTrackerKeysFetched
   *****************************************************************************************************/

  /**
   * Step 4 - The cloud believes that the device is valid and signed its verification data.
   * The signed data can be now uses to fetch device keys
   */
  private void onTrackerSigned(String address, CloudTrackerSign trackerSign) {
    Log.i(DTAG, "Signed success - Fetching tracker keys for " + mController);
    // Kept for step 5, which writes it only after the keys arrive.
    mTrackerSign = trackerSign;
    mTrackersManager.fetchTrackerKeys(address, trackerSign.getDeviceID());
  }

  /**
   * Step 6 - The tracker keys has been fetched. Now send it to the device for the validation
   */
  private void onTrackerKeysFetched(CloudTrackerKeys trackerKeys) {
    Log.i(DTAG, "Secure keys fetched - writing secure auth for " + mController);
    mTrackerKeys = trackerKeys;
    // mTrackerSign is always set here, because keys are fetched only from onTrackerSigned.
    sendWriteSecureAuth(mTrackerSign);
  }

  /*****************************************************************************************************
   * onReadHardwareRevisionResponse
   *****************************************************************************************************/

  /**
   * Save this value to send it to the cloud
   */
  private void onReadHardwareRevisionResponse(String revision) {
    Log.i(DTAG, "Tracker Hardware revision: " + revision);
    mTrackerHwRevision = revision;
    // The auth read waits for the revision so that step 3 can send it. If the revision read never
    // started, it is sent as null.
    sendReadSecureAuth();
  }

  /*****************************************************************************************************
   * sendReadSecureAuth / onReadSecureAuth Response
   *****************************************************************************************************/

  /**
   * Step 2 - Read Auth keys: Tracking Auth -> AuthID, AuthData
   */
  private void sendReadSecureAuth() {
    Log.i(DTAG, "Reading secure auth for " + mAddress);
    UUID serviceUUID = mSettings.getBleSecureServiceUUID();
    UUID charUUID = mSettings.getBleSecureAuthUUID();
    mController.readCharacteristic(mAddress, serviceUUID, charUUID);
  }

  /**
   * Step3  - Sign the received data (ID = the device MAC Address as a string) followed by ID 2, with the Tracker HW revision
   */
  private void onReadSecureAuthResponse(TrackerSecureData readAuth) {

    Log.i(DTAG, "Sign Requesting to cloud - Received secure auth: " + readAuth);
    // The buffer is one byte longer than the auth value: a 16-byte value becomes 17 bytes ending
    // in 0x02.
    ByteBuffer buffer = ByteBuffer.allocate(readAuth.getValue().length + 1);
    buffer.put(readAuth.getValue())
        .put((byte) 2);
    // The address comes from the auth data. The sign callback continues only if it equals
    // mAddress, so a mismatch ends the chain without a message.
    String address = readAuth.parseIDAsMac();

    mTrackersManager.sendTrackerSign(address, buffer.array(), mTrackerHwRevision);
  }

  /*****************************************************************************************************
   * sendWriteSecureAuth / onWriteSecureAuth Response
   *****************************************************************************************************/

  /**
   * Step.5 Validate Auth keys: Tracking Auth -> Auth ID, Auth data (signed value)
   */
  private void sendWriteSecureAuth(CloudTrackerSign trackerSign) {
    // Uses the sign stored in step 4. The trailing 2 is the same value that step 3 appended.
    TrackerControllerFactory.sendWriteSecureAuth(mController, mAddress, mSettings, trackerSign, 2);
  }

  /**
   * Step 7- Send the secure bound to the tracker if the secure auth was successfully validated
   */
  private void onWriteSecureAuthResponse() {
    Log.i(DTAG, "Tracker unlocked - writing bound keys for " + mController);
    sendWriteSecureBound(mTrackerKeys);
  }

  /*****************************************************************************************************
   * sendWriteSecureBound / onWriteSecureBound Response
   *****************************************************************************************************/

  /**
   * Step 8 - Paired keys, the keys to be used to protect BLE communication.
   */
  private void sendWriteSecureBound(CloudTrackerKeys trackerKeys) {
    UUID serviceUUID = mSettings.getBleSecureServiceUUID();
    UUID charUUID = mSettings.getBleSecureBoundUUID();
    // The response is recognized in onWriteResponse through isSecureBound.
    mController.writeCharacteristic(mAddress, serviceUUID, charUUID, trackerKeys.getPublicKey());
  }

  /**
   * Step 9 - Tracker keys and bound keys have been successfully written. Now write the default
   * tracking mode.
   */
  private void onWriteSecureBoundResponse(final BluetoothGattCharacteristic characteristic) {
    Log.i(DTAG, "Successfully initialized security keys for " + mController);
    // A null value is logged as length 0.
    Log.i(DTAG, "Data Len:" + ((characteristic.getValue() == null) ? 0 : characteristic.getValue().length));

    // Write the default tracking mode
    Log.i(DTAG, "Writing default tracking mode...");
    setTrackingMode();
  }

  /********************************************************************************************
   * setTrackingMode
   ********************************************************************************************/

  private void setTrackingMode() {
    // Set the tracker to its default tracking mode
    int mode = mTracker.getBleTrackingModeDefault();
    mController.setTrackingMode(mAddress, mode);
  }

  /********************************************************************************************
   * onWriteTrackingModeResponse
   ********************************************************************************************/

  private void onWriteSecureModeResponse() {
    Log.i(DTAG, "Successfully wrote default tracking mode...");

    // Re-enable tracking mode with the default mode
    int mode = mTracker.getBleTrackingModeDefault();
    // The tracker's final state is set before the config update is sent to the cloud.
    mTracker.setDisableTrackingMode(false)
        .setCustomTrackingMode(mode)
        .setConfigureInProgress(false);

    // Closing the tracker connections
    mController.closeConnections();
    mTrackersManager.sendTrackerConfigUpdate(mTracker);

    // A single read, because setListener may change mListener from another thread between the
    // check and the call.
    TrackerSecurityInitializerListener listener = mListener;
    if (listener != null) {
      listener.onTrackerUnlocked(mTrackerKeys);
    }
  }

  // ****************************************************************************************************
  // Listeners
  // ****************************************************************************************************

  private final CloudTrackerSecurityListener mCloudSecurityListener = new CloudTrackerSecurityListener() {

    @Override
    public void onTrackerKeysFetched(String address, CloudTrackerKeys trackerKeys) {
      // The cloud listener is registered statically, so events for other trackers arrive here as
      // well and are filtered by address.
      if (isCurrentTracker(address)) {
        TrackerSecurityInitializer.this.onTrackerKeysFetched(trackerKeys);
      }
    }

    @Override
    public void onTrackerSigned(String address, CloudTrackerSign trackerSign) {
      if (isCurrentTracker(address)) {
        TrackerSecurityInitializer.this.onTrackerSigned(address, trackerSign);
      }
    }

    @Override
    public void onInvalidCredentials(Object invalidCredentials) {
      // Errors are not filtered by address and do not advance or reset the chain. The busy flag
      // stays set until onDestroy.
      Log.i(DTAG, "Auth failure for " + invalidCredentials);
      Toast.makeText(mContext, mContext.getString(R.string.SERVER_CONNECT_FAILED), Toast.LENGTH_SHORT)
          .show();
    }

    @Override
    public void onServerAuthFailure(Object error) {
      Log.i(DTAG, "Auth failure for " + error);
      Toast.makeText(mContext, mContext.getString(R.string.SERVER_CONNECT_FAILED), Toast.LENGTH_SHORT)
          .show();
    }

    @Override
    public void onServerTimeout(Object error) {
      Log.i(DTAG, "Server timeout for " + error);
      Toast.makeText(mContext, mContext.getString(R.string.SERVER_CONNECT_FAILED), Toast.LENGTH_SHORT)
          .show();
    }

    @Override
    public void onServerError(Object error) {
      Log.i(DTAG, "Server error for " + error);
      Toast.makeText(mContext, mContext.getString(R.string.SERVER_CONNECT_FAILED), Toast.LENGTH_SHORT)
          .show();
    }
  };

  private final TrackerControllerCB mTrackerControllerCB = new TrackerControllerCB() {

    @Override
    public void onConnected(BleDevice device) {
      // Runs step 1 directly on the callback thread, not through the handler.
      onTrackerConnected();
    }

    @Override
    public void onWriteResponse(BleDevice device, final BluetoothGattCharacteristic characteristic) {
      // Only the secure bound write is handled here. Other characteristic writes are ignored.
      if (mController.isSecureBound(characteristic)) {
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            onWriteSecureBoundResponse(characteristic);
          }
        });
      }
    }

    @Override
    public void onTrackingModeChanged(BleDevice device, final int trackingMode, byte[] bytes) {
      // Continue on the handler thread
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          onWriteSecureModeResponse();
        }
      });
    }

    @Override
    public void onWriteResponse(BleDevice device, final TrackerSecureData writeAuth) {
      // Continue on the handler thread
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          onWriteSecureAuthResponse();
        }
      });
    }

    @Override
    public void onReadResponse(BleDevice device, TrackerSecureData secureAuth) {
      // Handled on the callback thread, so step 3 runs there too.
      onReadSecureAuthResponse(secureAuth);
    }

    @Override
    public void onHardwareRevision(BleDevice device, final String revision) {
      device.getAddress();
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          onReadHardwareRevisionResponse(revision);
        }
      });
    }
  };

  private boolean isCurrentTracker(String address) {
    // A null address never matches.
    return ((address != null) && address.equals(mAddress));
  }
}
