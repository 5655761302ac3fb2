/*
 * Drives tracker setup as a ViewModel with two LiveData holders: mState, the current
 * TrackerSetupState that registered observers receive, and mInfo, the TrackerSetupInfo for the
 * device being set up. setDiscovering clears the info and setDiscovered creates a fresh one for a
 * MAC. Most setters and plain getters dereference mInfo.getValue() directly, so they throw
 * NullPointerException unless setDiscovered has run. The has/is queries and the attempt counter
 * treat a missing info as empty. Setters mutate the shared info in place and usually re-set it to
 * notify mInfo observers, and some also move mState forward.
 */
package com.lanvalio.track.model;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableList;
import com.lanvalio.cache.CacheDataStatus;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerCountries;
import com.lanvalio.track.cloud.CloudTrackerCountry;
import com.lanvalio.track.cloud.CloudTrackerKeys;
import com.lanvalio.track.cloud.CloudTrackerMode;
import com.lanvalio.track.cloud.CloudTrackerSign;
import com.lanvalio.track.cloud.CloudTrackerUsageMeta;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class TrackerSetupModel extends ViewModel {
    /**
     * The eight states, from UPDATING through POLLING, that count as a firmware update in progress
     * for isUpdating. UPDATED and UPDATE_ERROR are deliberately absent, and any new update step
     * state must be added here to count.
     */
    private static final ImmutableList<TrackerSetupState> mUpdatingStates = ImmutableList.<TrackerSetupState>builder()
            .add(TrackerSetupState.STATE_TRACKER_UPDATING)
            .add(TrackerSetupState.STATE_TRACKER_UPDATE_DOWNLOADING)
            .add(TrackerSetupState.STATE_TRACKER_UPDATE_DOWNLOAD_COMPLETE)
            .add(TrackerSetupState.STATE_TRACKER_UPDATE_CONNECTING)
            .add(TrackerSetupState.STATE_TRACKER_UPDATE_CONNECTED)
            .add(TrackerSetupState.STATE_TRACKER_UPDATE_PROGRESS_CHANGED)
            .add(TrackerSetupState.STATE_TRACKER_UPDATE_REBOOTING)
            .add(TrackerSetupState.STATE_TRACKER_UPDATE_POLLING)
            .build();

    /**
     * Starting at STATE_UNKNOWN means getState is non-null and isNotOngoing is true before any
     * step runs.
     */
    private final MutableLiveData<TrackerSetupState> mState = new MutableLiveData<>(TrackerSetupState.STATE_UNKNOWN);
    /**
     * Has no value until setDiscovered, which is why getters without a null check fail before
     * discovery.
     */
    private final MutableLiveData<TrackerSetupInfo> mInfo = new MutableLiveData<>();

    // stored references to live data (source)
    private final LiveData<CacheDataStatus<CloudTrackerCountries>> mCountries;

    /**
     * Package-private, so code outside this package cannot construct the model directly. The
     * countries source is only stored and exposed for observation, and nothing here writes to it.
     */
    TrackerSetupModel(LiveData<CacheDataStatus<CloudTrackerCountries>> countries) {
        mCountries = countries;
    }

    //region ViewModel methods (observe)
    public void observe(@Nonnull final LifecycleOwner owner, @Nonnull final TrackerSetupStateObserver observer) {
        // LiveData calls the observer only while the owner is active, and delivers the current
        // state when the owner becomes active.
        mState.observe(owner, observer);
    }

    public void removeObserver(@Nonnull final TrackerSetupStateObserver observer) {
        mState.removeObserver(observer);
    }

    public void observe(@Nonnull final LifecycleOwner owner, @Nonnull final TrackerCountriesObserver observer) {
        mCountries.observe(owner, observer);
    }

    public void removeObserver(@Nonnull final TrackerCountriesObserver observer) {
        mCountries.removeObserver(observer);
    }

    //endregion

    public boolean isNotOngoing() {
        // True only for STATE_UNKNOWN or STATE_TRACKER_SETUP_COMPLETE. Every error state, such as
        // STATE_BLUETOOTH_ERROR, still counts as ongoing and gives false.
        final TrackerSetupState state = mState.getValue();
        return state == TrackerSetupState.STATE_UNKNOWN
                || state == TrackerSetupState.STATE_TRACKER_SETUP_COMPLETE;
    }

    public TrackerSetupState getState() {
        return mState.getValue();
    }

    // unknown state
    public void setStateUnknown() {
        mState.setValue(TrackerSetupState.STATE_UNKNOWN);
    }

    public boolean hasStateUnknown() {
        return mState.getValue() == TrackerSetupState.STATE_UNKNOWN;
    }

    // tracker discovering state
    public void setDiscovering() {
        // Clears the previous device before announcing discovery, so no stale MAC, keys or flags
        // carry into the new search.
        mInfo.setValue(null);
        mState.setValue(TrackerSetupState.STATE_TRACKER_DISCOVERING);
    }

    public boolean isDiscovering() {
        return mState.getValue() == TrackerSetupState.STATE_TRACKER_DISCOVERING;
    }

    // tracker discovered
    public void setDiscovered(@Nonnull final String mac) {
        // A new instance resets every flag and the country attempt count, even when the same MAC
        // is discovered again.
        mInfo.setValue(new TrackerSetupInfo(mac));
        mState.setValue(TrackerSetupState.STATE_TRACKER_DISCOVERED);
    }

    public String getDiscoveredMac() {
        // Throws NullPointerException if called before setDiscovered or after setDiscovering.
        return mInfo.getValue().getMac();
    }

    public boolean isNotDiscoveredMac(final String mac) {
        final TrackerSetupInfo info = mInfo.getValue();
        // Null-safe. With no info, or with a null mac argument, the result is true.
        return info == null || !info.getMac().equals(mac);
    }

    // tracker is discovered fully
    public void setDiscoveredFully() {
        mState.setValue(TrackerSetupState.STATE_TRACKER_DISCOVERED_FULLY);
    }

    // tracker updating state
    public void setUpdating(final String version, final String build) {
        // Only the state is published here. mInfo is not re-set, so mInfo observers do not hear of
        // the new build and version, unlike in setUpdated.
        final TrackerSetupInfo info = mInfo.getValue();
        info.setBuild(build);
        info.setVersion(version);
        mState.setValue(TrackerSetupState.STATE_TRACKER_UPDATING);
    }

    // tracker update download
    public void setUpdateDownloading() {
        mState.setValue(TrackerSetupState.STATE_TRACKER_UPDATE_DOWNLOADING);
    }

    // tracker update download complete
    public void setUpdateDownloadComplete() {
        mState.setValue(TrackerSetupState.STATE_TRACKER_UPDATE_DOWNLOAD_COMPLETE);
    }

    // tracker update connecting
    public void setUpdateConnecting() {
        mState.setValue(TrackerSetupState.STATE_TRACKER_UPDATE_CONNECTING);
    }

    // tracker update connected
    public void setUpdateConnected() {
        mState.setValue(TrackerSetupState.STATE_TRACKER_UPDATE_CONNECTED);
    }

    // tracker update rebooting
    public void setUpdateRebooting() {
        mState.setValue(TrackerSetupState.STATE_TRACKER_UPDATE_REBOOTING);
    }

    // tracker update progress changed
    public void setUpdateProgressChanged() {
        mState.setValue(TrackerSetupState.STATE_TRACKER_UPDATE_PROGRESS_CHANGED);
    }

    // tracker update polling
    public void setUpdatePolling() {
        mState.setValue(TrackerSetupState.STATE_TRACKER_UPDATE_POLLING);
    }

    // tracker update done
    public void setUpdated(final String version, final String build) {
        final TrackerSetupInfo info = mInfo.getValue();
        info.setUpdated();
        info.setBuild(build);
        info.setVersion(version);
        // Re-setting the same instance notifies mInfo observers. The updated flag then keeps
        // hasUpdateDone true until the info is replaced.
        mInfo.setValue(info);
        mState.setValue(TrackerSetupState.STATE_TRACKER_UPDATED);
    }

    public boolean hasUpdateDone() {
        final TrackerSetupInfo info = mInfo.getValue();
        return info != null && info.isUpdate();
    }

    public boolean isUpdating() {
        final TrackerSetupState state = mState.getValue();
        // Membership test against mUpdatingStates. A null state is not in the list, so the result
        // is false.
        return mUpdatingStates.contains(state);
    }

    public void setUpdateError() {
        mState.setValue(TrackerSetupState.STATE_TRACKER_UPDATE_ERROR);
    }

    public boolean hasUpdateError() {
        return mState.getValue() == TrackerSetupState.STATE_TRACKER_UPDATE_ERROR;
    }

    public void setSetupStarted() {
        mState.setValue(TrackerSetupState.STATE_TRACKER_SETUP_STARTED);
    }

    public void setSetupSecuritySigning() {
        mState.setValue(TrackerSetupState.STATE_TRACKER_SETUP_SECURITY_SIGNING);
    }

    public void setSetupComplete() {
        mState.setValue(TrackerSetupState.STATE_TRACKER_SETUP_COMPLETE);
    }

    public void setHardware(String value) {
        final TrackerSetupInfo info = mInfo.getValue();
        info.setHw(value);
        mInfo.setValue(info);
    }

    public String getHardware() {
        return mInfo.getValue().getHw();
    }

    public void setUsage(final CloudTrackerUsageMeta usage) {
        final TrackerSetupInfo info = mInfo.getValue();
        info.setUsage(usage);
        mInfo.setValue(info);
        mState.setValue(TrackerSetupState.STATE_TRACKER_USAGE_SELECTED);
    }

    public CloudTrackerUsageMeta getUsage() {
        return mInfo.getValue().getUsage();
    }

    /**
     * Stores the numeric build in hex text form through TrackerSetupInfo.setBuild(long), which
     * getBuildValue reverses.
     */
    public void setBuild(final long build) {
        final TrackerSetupInfo info = mInfo.getValue();
        info.setBuild(build);
        mInfo.setValue(info);
    }

    public String getBuild() {
        return mInfo.getValue().getBuild();
    }

    /**
     * Parses the stored build as hex. For example, "1a2b" gives 6699. Any failure returns 0,
     * including a null build, a null info (its NullPointerException is caught) and a sixteen-digit
     * value above Long.MAX_VALUE.
     */
    public long getBuildValue() {
        final  TrackerSetupInfo info = mInfo.getValue();
        try {
            return Long.valueOf(info.getBuild(), 16);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    public void setVersion(final String version) {
        final TrackerSetupInfo info = mInfo.getValue();
        info.setVersion(version);
        mInfo.setValue(info);
    }

    public String getVersion() {
        return mInfo.getValue().getVersion();
    }

    // set country
    public void setCountry(final CloudTrackerCountry country) {
        final TrackerSetupInfo info = mInfo.getValue();
        info.setCountry(country);
        mInfo.setValue(info);
        // Storing the country also moves the state to COUNTRY_SELECTED, unlike setProvisioning,
        // which stores the country without a state change.
        mState.setValue(TrackerSetupState.STATE_TRACKER_COUNTRY_SELECTED);
    }

    public CloudTrackerCountry getCountry() {
        return mInfo.getValue().getCountry();
    }

    public void setCountryError() { mState.setValue(TrackerSetupState.STATE_COUNTRY_ERROR); }

    public boolean hasCountryError() { return mState.getValue() == TrackerSetupState.STATE_COUNTRY_ERROR; }

    // provisioning country
    public void setProvisioning(final CloudTrackerCountry country) {
        // Throws NullPointerException when there is no info.
        final TrackerSetupInfo info = mInfo.getValue();
        info.setCountry(country);
        mInfo.setValue(info);
    }

    // provisioning error
    public void setProvisioningServerError() { mState.setValue(TrackerSetupState.STATE_PROVISIONING_SERVER_ERROR); }

    // provisioning timeout
    public void setProvisioningServerTimeout() { mState.setValue(TrackerSetupState.STATE_PROVISIONING_SERVER_TIMEOUT); }

    // provisioning authentication failure
    public void setProvisioningServerAuthFailure() { mState.setValue(TrackerSetupState.STATE_PROVISIONING_SERVER_AUTH_FAILURE); }

    // provisioning server exhausted
    public void setProvisioningServerExhausted() { mState.setValue(TrackerSetupState.STATE_PROVISIONING_SERVER_EXHAUSTED); }

    public int getCountryWriteAttempts() {
        final TrackerSetupInfo info = mInfo.getValue();
        // Returns 0 when nothing has been discovered yet.
        return info != null ? info.getCountryWriteAttempts() : 0;
    }

    public void incCountryWriteAttempts() {
        final TrackerSetupInfo info = mInfo.getValue();
        // Silently does nothing without info, so attempts made before discovery are not counted.
        if (info != null) {
            info.incCountryWriteAttempts();
        }
    }

    // clear all security objects
    public void clearSecurity() {
        // Resets keys, signature and the keys-written flag, and leaves mode, critical-done and
        // country as they are. The fields change at once on the calling thread. postValue defers
        // the mInfo notification to the main thread, and a no-info call does nothing.
        final TrackerSetupInfo info = mInfo.getValue();
        if (info != null) {
            info.setKeys(null);
            info.setSign(null);
            info.setKeysWritten(false);
            mInfo.postValue(info);
        }
    }

    // new device keys
    public void setKeys(final CloudTrackerKeys keys) {
        final TrackerSetupInfo info = mInfo.getValue();
        info.setKeys(keys);
        mInfo.setValue(info);
    }

    public CloudTrackerKeys getKeys() {
        return mInfo.getValue().getKeys();
    }

    public boolean hasEmptyKeys() {
        final TrackerSetupInfo info = mInfo.getValue();
        // True when there is no info, so callers can treat "not discovered" the same as "no keys
        // yet".
        return info == null || !info.hasKeys();
    }

    // keys were written
    public void setKeysWritten() {
        final TrackerSetupInfo info = mInfo.getValue();
        // Throws NullPointerException when there is no info.
        info.setKeysWritten(true);
        mInfo.setValue(info);
    }

    public boolean hasKeysWritten() {
        final TrackerSetupInfo info = mInfo.getValue();
        return info != null && info.hasKeysWritten();
    }

    // critical steps are done
    public void setSetupCriticalDone() {
        final TrackerSetupInfo info = mInfo.getValue();
        info.setCriticalDone();
        mInfo.setValue(info);
    }

    public boolean hasSetupCriticalDone() {
        final TrackerSetupInfo info = mInfo.getValue();
        // False when there is no info.
        return info != null && info.hasCriticalDone();
    }

    // tracker mode
    public void setMode(final CloudTrackerMode mode) {
        // Mutates the info without re-setting mInfo, so no observer is notified. It throws when
        // there is no info.
        mInfo.getValue().setMode(mode);
    }

    public CloudTrackerMode getMode() {
        return mInfo.getValue().getMode();
    }

    public boolean hasMode() {
        final TrackerSetupInfo info = mInfo.getValue();
        return info != null && info.getMode() != null;
    }

    /**
     * Exact complement of hasMode, including the no-info case.
     */
    public boolean hasNoMode() {
        final TrackerSetupInfo info = mInfo.getValue();
        return info == null || info.getMode() == null;
    }

    // security signature
    public void setSign(final CloudTrackerSign sign) {
        final TrackerSetupInfo info = mInfo.getValue();
        info.setSign(sign);
        mInfo.setValue(info);
    }

    public CloudTrackerSign getSign() { return mInfo.getValue().getSign(); }

    public boolean hasEmptySign() {
        final TrackerSetupInfo info = mInfo.getValue();
        // True when there is no info or no signature is stored.
        return info == null || !info.hasSign();
    }

    public void setTracker(final CloudTracker tracker) {
        final TrackerSetupInfo info = mInfo.getValue();
        info.setTracker(tracker);
        // Notifies through postValue, so observers see the change later on the main thread. The
        // info is still read and mutated on the calling thread.
        mInfo.postValue(info);
    }

    @Nullable
    public CloudTracker getTracker() {
        final TrackerSetupInfo info = mInfo.getValue();
        // Returns null rather than throwing when nothing has been discovered.
        return info == null ? null : info.getTracker();
    }

    // tracker ID from the signature, -1 if none
    public long getTrackerID() {
        final TrackerSetupInfo info = mInfo.getValue();
        if (info != null && info.hasSign()) {
            return info.getSign().getDeviceID();
        }
        return -1;
    }

    public boolean hasTracker() {
        final TrackerSetupInfo info = mInfo.getValue();
        // False when there is no info or no tracker object is stored.
        return info != null && info.getTracker() != null;
    }

    // listening modes
    public boolean isNotListeningModes() {
        final TrackerSetupInfo info = mInfo.getValue();
        // True when there is no info, so a caller will see "not listening" before discovery.
        return info == null || !info.isListeningModes();
    }

    public void setListeningModes(boolean listening) {
        // Mutates the flag without notifying mInfo observers. It throws when there is no info.
        mInfo.getValue().setListeningModes(listening);
    }

    public void setSmartAlarmSupported(boolean smartAlarmSupported) {
        // Changes the flag without notifying mInfo observers. It throws when there is no info.
        mInfo.getValue().setSmartAlarmSupported(smartAlarmSupported);
    }

    public boolean hasSmartAlarmSupported() {
        final TrackerSetupInfo info = mInfo.getValue();
        // False when there is no info.
        return info != null && info.hasSmartAlarmSupported();
    }

    // listening config
    public boolean isNotListeningConfig() {
        final TrackerSetupInfo info = mInfo.getValue();
        // True when there is no info.
        return info == null || !info.isListeningConfig();
    }

    public void setListeningConfig(boolean listening) {
        // Mutates the flag without notifying mInfo observers. It throws when there is no info.
        mInfo.getValue().setListeningConfig(listening);
    }

    // bluetooth error
    public void setBluetoothError() { mState.setValue(TrackerSetupState.STATE_BLUETOOTH_ERROR); }

    public boolean hasBluetoothError() { return mState.getValue() == TrackerSetupState.STATE_BLUETOOTH_ERROR; }

    public void setBluetoothDisabled() { mState.setValue(TrackerSetupState.STATE_BLUETOOTH_DISABLED); }

    public void setBluetoothEnabled() { mState.setValue(TrackerSetupState.STATE_BLUETOOTH_ENABLED); }

    public boolean hasBluetoothEnabled() { return mState.getValue() == TrackerSetupState.STATE_BLUETOOTH_ENABLED; }

    // registering denied
    public void setRegisterDenied() {
        mState.setValue(TrackerSetupState.STATE_REGISTER_DENIED);
    }

    public boolean hasRegisterDenied() {
        return mState.getValue() == TrackerSetupState.STATE_REGISTER_DENIED;
    }

    // network error
    public void setNoNetwork() { mState.setValue(TrackerSetupState.STATE_NO_NETWORK); }

    /**
     * True only for STATE_NO_NETWORK, not for the provisioning server error states.
     */
    public boolean hasNetworkError() {
        return mState.getValue() == TrackerSetupState.STATE_NO_NETWORK;
    }
}
