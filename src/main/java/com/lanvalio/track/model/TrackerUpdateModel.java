/*
 * Tracks one tracker update as two LiveData values: a state that callers observe through
 * TrackerUpdateStateObserver, and an info record (address, URL, write-ack flag, build, version,
 * progress) read only through the getters. Setters that carry version, build or progress change
 * the stored record before publishing the new state, so an observer reacting to a state change
 * reads current values. setInfo must come before those setters and before every getter.
 */
package com.lanvalio.track.model;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import javax.annotation.Nonnull;

public class TrackerUpdateModel extends ViewModel {

  /**
   * Starts at STATE_UNKNOWN, so an observer added before any update still receives an initial
   * state.
   */
  private final MutableLiveData<TrackerUpdateState> mState = new MutableLiveData<>(TrackerUpdateState.STATE_UNKNOWN);

  /**
   * Empty until setInfo is called; reset empties it again.
   */
  private final MutableLiveData<TrackerUpdateInfo> mInfo = new MutableLiveData<>();

  public TrackerUpdateModel() {
    super();
  }

  public void observe(@Nonnull LifecycleOwner owner, @Nonnull TrackerUpdateStateObserver observer) {
    mState.observe(owner, observer);
  }

  public void removeObserver(@Nonnull TrackerUpdateStateObserver observer) {
    mState.removeObserver(observer);
  }

  public void reset() {
    // Info is cleared before the state changes, so an observer handling STATE_UNKNOWN already sees
    // hasNoInfo() as true.
    mInfo.setValue(null);
    mState.setValue(TrackerUpdateState.STATE_UNKNOWN);
  }

  public void setInfo(@Nonnull String mac, @Nonnull String url, boolean writeAck) {
    mInfo.setValue(new TrackerUpdateInfo(mac, url, writeAck));
    // A new target restarts the state at STATE_UNKNOWN, and only after the new info is stored.
    mState.setValue(TrackerUpdateState.STATE_UNKNOWN);
  }

  public boolean hasNoInfo() {
    return (mInfo.getValue() == null);
  }

  public void setStateDownloading() {
    mState.setValue(TrackerUpdateState.STATE_DOWNLOADING);
  }

  public void setStateDownloadCompleted() {
    mState.setValue(TrackerUpdateState.STATE_DOWNLOAD_COMPLETE);
  }

  public void setStateDownloadError() {
    mState.setValue(TrackerUpdateState.STATE_DOWNLOAD_ERROR);
  }

  public void setStateConnecting() {
    mState.setValue(TrackerUpdateState.STATE_CONNECTING);
  }

  public void setStateConnected() {
    mState.setValue(TrackerUpdateState.STATE_CONNECTED);
  }

  public void setStateRebooting() {
    mState.setValue(TrackerUpdateState.STATE_REBOOTING);
  }

  public void setStatePolling() {
    mState.setValue(TrackerUpdateState.STATE_POLLING);
  }

  public void setStateNoNetwork() {
    mState.setValue(TrackerUpdateState.STATE_NO_NETWORK);
  }

  public void setStateUpdated(String version, long build) {
    TrackerUpdateInfo info = mInfo.getValue();
    // The build is written as lowercase hex, right-aligned to eight characters, then trimmed: 4660
    // gives "    1234" and then "1234".
    info.setBuild(String.format("%8x", build).trim());
    info.setVersion(version);
    mInfo.setValue(info);
    mState.setValue(TrackerUpdateState.STATE_UPDATED);
  }

  public void setStateUpdating() {
    mState.setValue(TrackerUpdateState.STATE_UPDATING);
  }

  public void setStateUpdating(String version, long build) {
    TrackerUpdateInfo info = mInfo.getValue();
    info.setBuild(String.format("%8x", build).trim());
    info.setVersion(version);
    mInfo.setValue(info);
    mState.setValue(TrackerUpdateState.STATE_UPDATING);
  }

  /**
   * Progress is stored as given; no range is enforced here.
   */
  public void setStateProgressChanged(float progress) {
    TrackerUpdateInfo info = mInfo.getValue();
    info.setProgress(progress);
    mInfo.setValue(info);
    mState.setValue(TrackerUpdateState.STATE_PROGRESS_CHANGED);
  }

  public void setStateBluetoothEnabled() {
    mState.setValue(TrackerUpdateState.STATE_BLUETOOTH_ENABLED);
  }

  public void setStateBluetoothDisabled() {
    mState.setValue(TrackerUpdateState.STATE_BLUETOOTH_DISABLED);
  }

  public void setStateUpdateFailed(String version, long build) {
    TrackerUpdateInfo info = mInfo.getValue();
    info.setBuild(String.format("%8x", build).trim());
    info.setVersion(version);
    mInfo.setValue(info);
    mState.setValue(TrackerUpdateState.STATE_UPDATE_FAILED);
  }

  /**
   * Like every getter below, this reads through the info record, so it needs setInfo first and
   * throws NullPointerException after reset.
   */
  public String getUrl() {
    return mInfo.getValue().getUrl();
  }

  public String getMac() {
    return mInfo.getValue().getMac();
  }

  public boolean requiresWritesAck() {
    return mInfo.getValue().requiresWritesAck();
  }

  public float getProgress() {
    return mInfo.getValue().getProgress();
  }

  public String getBuild() {
    return mInfo.getValue().getBuild();
  }

  public String getVersion() {
    return mInfo.getValue().getVersion();
  }
}
