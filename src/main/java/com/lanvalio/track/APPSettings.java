/*
 * Holds the app's persisted settings on top of GenericSettings and supplies the tracker Bluetooth
 * configuration that TrackerBleSettings requires. Each setter is synchronized, changes its field
 * and then reports the new value through onPropertyChanged under the field's name, so the stored
 * value and its change notice stay paired. The Bluetooth UUIDs are all built once from one format
 * string and a 16-bit id. The per-address and per-serial sets are replaced through withMember and
 * never changed in place. The feature checks combine stored flags with the manifest, the cloud
 * username and the Android version.
 */
package com.lanvalio.track;

import android.os.Build;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.gson.reflect.TypeToken;
import com.lanvalio.appkit.GenericSettings;
import com.lanvalio.appkit.core.utils.ManifestUtils;
import com.lanvalio.ble.track.TrackerBleSettings;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * The settings of the application: the generic ones, the tracker's Bluetooth services and
 * characteristics, and the state that the screens keep between starts.
 */
public class APPSettings extends GenericSettings implements TrackerBleSettings {

    /**
     * Manifest meta-data key read by isBetaVersion, whose value is compared with
     * RELEASE_STAGE_BETA ignoring case.
     */
    private static final transient String METADATA_RELEASE_STAGE = "APPKit.Settings.ReleaseStage";
    private static final transient String RELEASE_STAGE_BETA = "beta";
    private static final transient String EMPLOYEE_DOMAIN = "@lanvalio.com";
    /**
     * Passed with the two string sets when they are reported, so both are described as a list of
     * strings.
     */
    private static final transient Type STRING_LIST_TYPE = (new TypeToken<List<String>>() { }).getType();

    // The tracker's Bluetooth LE services and characteristics
    private static final transient String BLE_UUID_FMT = "4c54%04x-2b4d-4e1c-9a6b-6c616e76616c";
    /**
     * These UUIDs differ only in the four hex digits filled in from the id: 0x0105 is formatted by
     * %04x as 0105, giving a UUID that starts with 4c540105. Ids 0x01xx are the secure ones,
     * 0x02xx console, 0x03xx update.
     */
    private static final transient UUID BLE_SECURE_SERVICE = bleUUID(0x0100);
    private static final transient UUID BLE_SECURE_AUTH = bleUUID(0x0101);
    private static final transient UUID BLE_SECURE_BOUND = bleUUID(0x0102);
    private static final transient UUID BLE_SECURE_MODE = bleUUID(0x0103);
    private static final transient UUID BLE_SECURE_RING = bleUUID(0x0104);
    private static final transient UUID BLE_SECURE_TIME = bleUUID(0x0105);
    private static final transient UUID BLE_SECURE_JOURNAL = bleUUID(0x0106);
    private static final transient UUID BLE_SECURE_TLV_CMD = bleUUID(0x0107);
    private static final transient UUID BLE_SECURE_TLV_STATUS = bleUUID(0x0108);
    private static final transient UUID BLE_SECURE_STREAM = bleUUID(0x0109);
    private static final transient UUID BLE_SECURE_BATTERY = bleUUID(0x010a);
    private static final transient UUID BLE_SECURE_LOCATION_STATUS = bleUUID(0x010b);
    private static final transient UUID BLE_CONSOLE_SERVICE = bleUUID(0x0200);
    private static final transient UUID BLE_CONSOLE_LOG = bleUUID(0x0201);
    private static final transient UUID BLE_UPDATE_SERVICE = bleUUID(0x0300);
    private static final transient UUID BLE_UPDATE_STATUS = bleUUID(0x0301);
    private static final transient UUID BLE_UPDATE_CMD = bleUUID(0x0302);
    private static final transient UUID BLE_NO_CONNECT = bleUUID(0x0400);
    /**
     * Returned unchanged by getBleDiscoverRSSI; it is a constant, not a stored setting.
     */
    private static final transient int BLE_DISCOVER_RSSI = -80;

    /**
     * Zero until setAppStartTime stores the wall-clock time in milliseconds.
     */
    private long appStartTime = 0;
    private long backgroundLocationCheckTime = 0;
    private boolean acceptedEULA = false;
    private boolean debugEnabled = false;
    private boolean timelineSortingAscendant = false;
    /**
     * Starts at -1 and then holds whatever MTU setBleMtuProbed last stored.
     */
    private int bleMtuProbed = -1;
    /**
     * Serials of trackers with a pending low-power-mode alert, in the order they were added;
     * replaced as a whole by setHasLowPowerModeAlert.
     */
    @SuppressWarnings("EmptyCollection") private ImmutableSet<String> lowPowerModeAlerts = ImmutableSet.of();
    /**
     * Addresses whose console log is enabled; membership also decides isInBleDebugMode.
     */
    @SuppressWarnings("EmptyCollection") private ImmutableSet<String> bleConsoleLogs = ImmutableSet.of();

    /**
     * Locale.US keeps the hex digits ASCII whatever the device locale. Ids must fit in four hex
     * digits (0 to 0xffff) for the string to keep the standard UUID layout.
     */
    private static UUID bleUUID(final int id) {
        return UUID.fromString(String.format(Locale.US, BLE_UUID_FMT, id));
    }

    // ..........................................................................................
    // Application
    // ..........................................................................................

    public long getAppStartTime() {
        return appStartTime;
    }

    /**
     * The time comes from System.currentTimeMillis, not from the caller, so this records the
     * moment of the call.
     */
    public synchronized void setAppStartTime() {
        appStartTime = System.currentTimeMillis();
        onPropertyChanged("appStartTime", appStartTime);
    }

    /**
     * Case is ignored, so BETA or Beta in the manifest also counts; a null result from
     * getMetaDataString gives false, since equalsIgnoreCase is false for null.
     */
    public boolean isBetaVersion() {
        return RELEASE_STAGE_BETA.equalsIgnoreCase(ManifestUtils.getMetaDataString(getContext(), METADATA_RELEASE_STAGE));
    }

    /**
     * A null username gives false. The username is lower-cased with Locale.US before the suffix
     * check, so an upper-case form of the employee domain also matches; only the ending is
     * checked.
     */
    public boolean forLanvalioEmployee() {
        final String username = getCloudUsername();
        return username != null && username.toLowerCase(Locale.US).endsWith(EMPLOYEE_DOMAIN);
    }

    /**
     * Internal features (events log, console, testing mode) are shown to development builds,
     * to accounts with bug reports enabled and to employees.
     */
    public boolean hasFeaturesInternal() {
        // Any one condition is enough. The checks run left to right and stop at the first true, so
        // the username is read only for release builds with debug off.
        return !isReleaseVersion() || hasDebugEnabled() || forLanvalioEmployee();
    }

    @Override
    public boolean hasDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Drives hasDebugEnabled and so also hasFeaturesInternal.
     */
    public synchronized void setDebugEnabled(final boolean enabled) {
        debugEnabled = enabled;
        onPropertyChanged("debugEnabled", debugEnabled);
    }

    /**
     * Background scans hand their results to a broadcast receiver, which needs Android O.
     */
    public boolean hasBleBackground() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Taken directly from isInDataSaverMode of the parent settings.
     */
    public boolean hasBackgroundDataBlocked() {
        return isInDataSaverMode();
    }

    public boolean hasAcceptedEULA() {
        return acceptedEULA;
    }

    public synchronized void setHasAcceptedEULA(final boolean accepted) {
        acceptedEULA = accepted;
        onPropertyChanged("acceptedEULA", acceptedEULA);
    }

    public boolean hasLowPowerModeAlert() {
        return !lowPowerModeAlerts.isEmpty();
    }

    /**
     * ImmutableSet iterates in insertion order, so this is the earliest-added serial still
     * present, or null when the set is empty.
     */
    public String getFirstLowPowerModeAlert() {
        return Iterables.getFirst(lowPowerModeAlerts, null);
    }

    /**
     * alert true adds the serial and false removes it; a repeated add or the removal of an absent
     * serial leaves the contents unchanged but still reports a change.
     */
    public synchronized void setHasLowPowerModeAlert(final String serial, final boolean alert) {
        lowPowerModeAlerts = withMember(lowPowerModeAlerts, serial, alert);
        onPropertyChanged("lowPowerModeAlerts", lowPowerModeAlerts, STRING_LIST_TYPE);
    }

    public long getBackgroundLocationCheckTime() {
        return backgroundLocationCheckTime;
    }

    public synchronized void setBackgroundLocationCheckTime(final long time) {
        backgroundLocationCheckTime = time;
        onPropertyChanged("backgroundLocationCheckTime", backgroundLocationCheckTime);
    }

    public boolean hasTimelineSortingAscendant() {
        return timelineSortingAscendant;
    }

    public synchronized void setTimelineSortingAscendant(final boolean ascendant) {
        timelineSortingAscendant = ascendant;
        onPropertyChanged("timelineSortingAscendant", timelineSortingAscendant);
    }

    /**
     * Builds a new set instead of changing the old one, so a reader holding the previous set never
     * sees it change.
     */
    private static ImmutableSet<String> withMember(final ImmutableSet<String> set, final String member, final boolean in) {
        // LinkedHashSet keeps the existing order: a new member goes to the end and the others keep
        // their places.
        final Set<String> changes = Sets.newLinkedHashSet(set);
        if (in) {
            changes.add(member);
        } else {
            changes.remove(member);
        }
        // A member added twice is kept once, because sets hold no duplicates.
        return ImmutableSet.copyOf(changes);
    }

    // ..........................................................................................
    // TrackerBleSettings
    // ..........................................................................................

    @Override
    public int getBleDiscoverRSSI() {
        return BLE_DISCOVER_RSSI;
    }

    @Override
    public int getBleMtuProbed() {
        return bleMtuProbed;
    }

    @Override
    public synchronized void setBleMtuProbed(final int mtu) {
        bleMtuProbed = mtu;
        onPropertyChanged("bleMtuProbed", bleMtuProbed);
    }

    @Override
    public List<String> getBleServiceUUIDS() {
        // Only the secure service is listed, and as a string.
        return ImmutableList.of(BLE_SECURE_SERVICE.toString());
    }

    @Override
    public String getBleNoConnectUUID() {
        // Given as a string, unlike the characteristic getters, which return UUIDs.
        return BLE_NO_CONNECT.toString();
    }

    @Override
    public UUID getBleSecureAuthUUID() {
        return BLE_SECURE_AUTH;
    }

    @Override
    public UUID getBleSecureBoundUUID() {
        return BLE_SECURE_BOUND;
    }

    @Override
    public UUID getBleSecureModeUUID() {
        return BLE_SECURE_MODE;
    }

    @Override
    public UUID getBleSecureRingUUID() {
        return BLE_SECURE_RING;
    }

    @Override
    public UUID getBleSecureTimeUUID() {
        return BLE_SECURE_TIME;
    }

    @Override
    public UUID getBleSecureServiceUUID() {
        return BLE_SECURE_SERVICE;
    }

    @Override
    public UUID getBleSecureJournalUUID() {
        return BLE_SECURE_JOURNAL;
    }

    @Override
    public UUID getBleSecureTLVCmdUUID() {
        return BLE_SECURE_TLV_CMD;
    }

    @Override
    public UUID getBleSecureTLVStatusUUID() {
        return BLE_SECURE_TLV_STATUS;
    }

    @Override
    public UUID getBleSecureStreamUUID() {
        return BLE_SECURE_STREAM;
    }

    @Override
    public UUID getBleSecureBatteryUUID() {
        return BLE_SECURE_BATTERY;
    }

    @Override
    public UUID getBleSecureLocationStatusUUID() {
        return BLE_SECURE_LOCATION_STATUS;
    }

    @Override
    public UUID getBleConsoleLogUUID() {
        return BLE_CONSOLE_LOG;
    }

    @Override
    public UUID getBleConsoleServiceUUID() {
        return BLE_CONSOLE_SERVICE;
    }

    @Override
    public UUID getBleUpdateStatusUUID() {
        return BLE_UPDATE_STATUS;
    }

    @Override
    public UUID getBleUpdateCmdUUID() {
        return BLE_UPDATE_CMD;
    }

    @Override
    public UUID getBleUpdateServiceUUID() {
        return BLE_UPDATE_SERVICE;
    }

    @Override
    public boolean isInBleDebugMode(@Nonnull final String address) {
        // Debug mode follows the console log setting of the same address, so enabling one enables
        // the other.
        return hasBleConsoleLogEnabled(address);
    }

    @Override
    public boolean hasBleConsoleLogEnabled(@Nonnull final String address) {
        return bleConsoleLogs.contains(address);
    }

    /**
     * Returns this so calls can be chained. The address is added or removed through withMember, as
     * the alert serials are.
     */
    @Override
    public synchronized TrackerBleSettings setBleConsoleLogEnabled(@Nonnull final String address, final boolean enabled) {
        bleConsoleLogs = withMember(bleConsoleLogs, address, enabled);
        onPropertyChanged("bleConsoleLogs", bleConsoleLogs, STRING_LIST_TYPE);
        return this;
    }
}
