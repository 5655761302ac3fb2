package com.lanvalio.ble.track;

import com.lanvalio.ble.core.BleDevice;

/**
 * Callbacks to be implemented and given to UpdateController.
 */
public abstract class TrackerUpdateControllerCB {
 /**
  * Called when connected to the Bluetooth GPS.
  *
  * @param bleDevice the attached device.
  */
 public void onConnected(BleDevice bleDevice) {}

 /**
  * Called while trying to connect to the GPS.
  *
  * @param address the address of the device we are trying to communicate with.
  */
 public void onConnecting(String address) {}

 /**
  * Called when connection with the GPS has been broken.
  *
  * @param bleDevice                the GPS {@link BleDevice} used with current controller).
  * @param unexpectedDisconnection {@code false} if connection has been required by "closeConnection()" user demand, {@code true} if device are out of range or unexpectedly reset.
  */
 public void onDisconnected(BleDevice bleDevice, boolean unexpectedDisconnection) {}

 /**
  * Called while downloading the firmware.
  *
  * @param uuid the identifier reported by the update controller.
  */
 public void onDownloading(String uuid) {}

 /**
  * Called when the firmware download has completed.
  *
  * @param uuid the identifier reported by the update controller.
  */
 public void onDownloadComplete(String uuid) {}

 /**
  * Called when the firmware download has failed.
  *
  *
  * @param uuid the identifier reported by the update controller.
  * @param failureCode  the failure code.
  */
 public void onDownloadFailed(String uuid, int failureCode) {}

 /**
  * Called when update is available for the GPS. Display a message to the user or request a call for a firmware update to the user for example.
  *
  * @param bleDevice   the device requesting the update (the GPS {@link BleDevice} used with current controller).
  * @param curVersion the current version.
  * @param newVersion the new firmware version.
  */
 public void onUpdateAvailable(BleDevice bleDevice, String curVersion, long newVersion) {}

 /**
  * Called when an update process has been started or interrupted.
  */
 public void onUpdate(BleDevice bleDevice, String uuid, long status) {}
 /**
  * Receives the device, current version and new version as forwarded by TrackerUpdateController.
  * The new version is a number while the current one is a string, as in onUpdateAvailable. The
  * default does nothing.
  */
 public void onUpdating(BleDevice bleDevice, String curVersion, long newVersion){}
 /**
  * This overload carries no version details and is forwarded separately. Overriding only one of
  * the two onUpdating methods does not catch calls to the other.
  */
 public void onUpdating(BleDevice bleDevice){}

 /**
  * Called when an update process has failed.
  */
 public void onUpdateFailure(BleDevice bleDevice, String uuid, long status) {}

 /**
  * Invoked during update to report firmware uploading progress. This may also be called if the update is partially completed and then resumed after disconnection.
  *
  * @param bleDevice the attached device.
  * @param progress the current value or 100.
  */
 public void onUpdateProgressChanged(BleDevice bleDevice, float progress) {}

 /**
  * Listener called when Bluetooth is enabled.
  */
 public void  onBTEnabled() {}

 /**
  * Listener called when Bluetooth is disabled.
  */
 public void onBTDisabled() {}

 /**
  * Called when we are checking for available update on the remote DFU update server.
  *
  * @param bleDevice the attached device.
  */
 public void onUpdateStatusPolling(BleDevice bleDevice){}
}
