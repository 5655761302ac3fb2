package com.lanvalio.track.cloud;

import androidx.lifecycle.LiveData;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;
import com.google.gson.annotations.SerializedName;
import com.lanvalio.cache.CacheDataStatus;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.orm.util.NamingHelper;

import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * Tracker model
 *
 * <p>
 *     Provides access to the remote tracker options and its related data, such
 *     as config, status, locations, activities, geofence zones, beacon settings.
 * </p>
 * <p>
 *     Provide basic support of some features based on Tracker firmware revision.
 *     Transient fields shouldn't be saved into DB.
 * </p>
 */
public class CloudTracker extends SugarRecord implements Comparable<CloudTracker>
{
    private static final transient String DTAG = "CloudTracker";
    // Fixed Low-Power mode build
    private static final transient Range<Long> mLowPowerBuildNumbers = Range.atLeast(41657087L);
    // Fixed Cat/Dog usage mode build
    private static final transient Range<Long> mCatDogModesBuildNumbers = Range.atLeast(46048347L);
    // Minimum build number supporting activity
    private static final transient Range<Long> mActivitySupportBuildNumbers = Range.atLeast(53055722L);
    // Minimum build number supporting activity over Sigfox
    private static final transient Range<Long> mActivitySigfoxSupportBuildNumbers = Range.atLeast(58130756L);
    // Builds above this one support BLE activity
    private static final transient Range<Long> mActivityOverBleSupportBuildNumbers = Range.greaterThan(62800976L);
    // Minimum build number supporting activity stream over BLE
    private static final transient Range<Long> mActivityStreamOverBleSupportBuildNumbers = Range.atLeast(80178325L);
    // Minimum build number supporting the "Vehicle" state tracking mode
    private static final transient Range<Long> mVehicleStateModeBuildNumbers = Range.atLeast(54510243L);
    // Minimum build number supporting BLE MTU probing
    private static final transient Range<Long> mBleMtuProbingBuildNumbers = Range.atLeast(80178325L);
    // Minimum build number supporting BLE connection mode
    private static final transient Range<Long> mBleConnectionModeBuildNumbers = Range.atLeast(91131536L);
    // Minimum build number supporting BLE status notifications for activity
    private static final transient Range<Long> mBleStatusNotificationsBuildNumbers = Range.atLeast(105748741L);
    // Tracker firmware version format (ex : alpha-2.2.0-000006f8)
    private static final transient StringBuilder mPrettyVersionPatternBuild1 = new StringBuilder()
        .append(".*-")
        .append("([0-9]+)").append("(\\.)")
        .append("([0-9]+)").append("(\\.)")
        .append("([0-9]+)").append(".*");
    /**
     * Tried before the two-part pattern, because that one also matches three-part versions and
     * would cut "alpha-2.2.0-000006f8" down to "2.2". The greedy ".*-" first grabs the last
     * hyphen, finds no digits-dot-digits after "-000006f8", and backs off to "alpha-". Groups 1 to
     * 5 are then "2", ".", "2", ".", "0", which gives "2.2.0".
     */
    private static final transient Pattern mPrettyVersionPattern1 = Pattern.compile(mPrettyVersionPatternBuild1.toString());
    private static final transient StringBuilder mPrettyVersionPatternBuild2 = new StringBuilder()
        .append(".*-")
        .append("([0-9]+)").append("(\\.)")
        .append("([0-9]+)").append(".*");
    /**
     * Two-part fallback, used only when the three-part pattern fails. Example: "beta-3.1" gives
     * groups "3", ".", "1", which gives "3.1".
     */
    private static final transient Pattern mPrettyVersionPattern2 = Pattern.compile(mPrettyVersionPatternBuild2.toString());
    // Tracker serial number (ex : 18b79ee600000000)
    private static final transient StringBuilder mSerialPatternBuild1 = new StringBuilder()
        .append("([A-Fa-f0-9]{2})")
        .append("([A-Fa-f0-9]{2})")
        .append("([A-Fa-f0-9]{2})")
        .append("([A-Fa-f0-9]{2})")
        .append("([A-Fa-f0-9]{2})")
        .append("([A-Fa-f0-9]{2})")
        .append("([A-Fa-f0-9]{2})")
        .append("([A-Fa-f0-9]{2})");
    /**
     * Serial of exactly 16 hex digits, one group per byte. matches() needs the whole string, so 14
     * or 18 digits fail.
     */
    private static final transient Pattern mSerialPattern1 = Pattern.compile(mSerialPatternBuild1.toString());
    private static final transient StringBuilder mSerialPatternBuild2 = new StringBuilder()
        .append("([A-Fa-f0-9]{2})")
        .append("([A-Fa-f0-9]{2})")
        .append("([A-Fa-f0-9]{2})")
        .append("([A-Fa-f0-9]{2})")
        .append("([A-Fa-f0-9]{2})")
        .append("([A-Fa-f0-9]{2})");
    /**
     * Serial of exactly 12 hex digits, six groups, one per MAC byte.
     */
    private static final transient Pattern mSerialPattern2 = Pattern.compile(mSerialPatternBuild2.toString());

    // MAC address in BLE format, six colon separated hex bytes
    private static final transient StringBuilder mMacPatternBuild = new StringBuilder()
        .append("([A-Fa-f0-9]{2})").append(":")
        .append("([A-Fa-f0-9]{2})").append(":")
        .append("([A-Fa-f0-9]{2})").append(":")
        .append("([A-Fa-f0-9]{2})").append(":")
        .append("([A-Fa-f0-9]{2})").append(":")
        .append("([A-Fa-f0-9]{2})");
    /**
     * Six hex byte groups with colons. Both computeSerial variants lower-case the input first, so
     * mixed-case MACs match and the output is always lower case.
     */
    private static final transient Pattern mMacPattern = Pattern.compile(mMacPatternBuild.toString());

    /**
     * Same ordering as the SQL in listAll ("isDefault DESC, tracker_id DESC"). Keep the two in
     * step so sorted lists and database order agree.
     */
    static final transient Comparator<CloudTracker> Comparator = new Comparator<CloudTracker>() {
        @Override
        public int compare(final CloudTracker l, final CloudTracker r) {
            // The default tracker comes first, then higher local ids. The arguments are swapped to
            // make the id order descending. equals() only looks at the serial, so a sorted set or
            // map built on this ordering treats two trackers with the same flag and id as one
            // entry, whatever their serials.
            return ComparisonChain.start()
                .compareTrueFirst(l.isDefault, r.isDefault)
                .compare(r.tracker_id, l.tracker_id)
                .result();
        }
    };
    /**
     * Column names come from Sugar's field naming, so the queries in get() follow any change to
     * the field names.
     */
    private static final transient String SERIAL_FIELD = NamingHelper
        .toSQLNameDefault("serial");
    private static final transient String USER_FIELD = NamingHelper
        .toSQLNameDefault("user");

    // Points cache
    private final transient CloudTrackerTimeline mTrackerTimeline = new CloudTrackerTimeline();
    private final transient CloudTrackerPoints mTrackerPoints = new CloudTrackerPoints();
    private final transient CloudTrackerZones mTrackerZones = new CloudTrackerZones();
    private final transient CloudTrackerBSSIDS mTrackerBSSIDS = new CloudTrackerBSSIDS();
    private final transient CloudTrackerActivities mTrackerActivities = new CloudTrackerActivities();
    // Config cache
    private final transient CloudTrackerConfigCache mConfigCache = new CloudTrackerConfigCache();
    // Status cache
    private final transient CloudTrackerStatusCache mStatusCache = new CloudTrackerStatusCache();
    // Banner cache
    private final transient CloudBannerCache mBannerCache = new CloudBannerCache();
    /**
     * Stays null until setSignKeys is called. getPrivateKey and getPublicKey need hasSignKeys() to
     * be true first.
     */
    private transient CloudTrackerKeys mTrackerKeys = null;

    /**
     * Loaded lazily on first use by the activity stream accessors, through
     * loadActivityStreamTime().
     */
    private transient CloudTrackerActivityStreamTime mTrackerActivityStreamTime = null;

    private String name = null;
    private String type = null;
    // Link with user
    private String user = null;
    /**
     * The serial starts out non-null, so length, substring and hashCode work on a fresh instance
     * before setSerial is called.
     */
    private String serial = "18b79e0000000000";
    private String version;
    /**
     * Gson reads and writes this field under the JSON key "version_build", not "build".
     */
    @SerializedName("version_build")
    private String build;

    // Order time
    private long created = 0;

    // Default tracker flag
    private boolean isDefault = false;
    // Local tracker ID
    private long tracker_id = -1;

    // Busy TLV state
    private transient boolean bleTLVBusy = false;
    // Busy opened BLE secured connection state
    private transient boolean bleSecuredOpened = false;
    // Busy low power mode BLE connection state
    private transient boolean inBleConnectionLowPower = false;
    // Latest firmware state
    private transient boolean hasLatestFirmware = true;
    // Removal from cloud in progress
    private transient boolean removalInProgress = false;
    // Battery charging state
    private transient boolean hasBatteryCharging = false;
    // Busy configure process
    private boolean configureInProgress = false;
    // Synchronization of locations in progress
    private transient boolean locationsSyncInProgress = false;
    // Synchronization of activities in progress
    private transient boolean activitiesSyncInProgress = false;
    // Firmware update  in progress
    private transient boolean firmwareUpdateInProgress = false;

    /**
     * Set the BLE TLV command busy state
     *
     * @param busy  the new state
     * @return this object
     */
    public synchronized CloudTracker setBleTLVBusy(final boolean busy) {
        bleTLVBusy = busy;
        return this;
    }

    /**
     * Get the BLE TLV command busy state
     * @return true if busy BLE operation running
     */
    public boolean hasBleTLVBusy() {
        return bleTLVBusy;
    }

    /**
     * Set the tracker latest firmware state
     *
     * @param hasLatest  true if the tracker runs the latest firmware
     * @return this instance (for chaining)
     */
    public CloudTracker setHasLatestFirmware(final boolean hasLatest) {
        hasLatestFirmware = hasLatest;
        return this;
    }

    /**
     * Get the tracker latest firmware state
     *
     * @return true if the tracker runs the latest firmware
     */
    public boolean hasLatestFirmware() {
        return hasLatestFirmware;
    }

    /**
     * Set the tracker firmware update state
     *
     * @param hasInProgress  the BLE status update in progress
     * @return this instance (for chaining)
     */
    public synchronized CloudTracker setFirmwareUpdateInProgress(final boolean hasInProgress) {
        firmwareUpdateInProgress = hasInProgress;
        return this;
    }

    /**
     * Get the tracker firmware update state
     *
     * @return true if update in progress
     */
    public boolean hasFirmwareUpdateInProgress() {
        return firmwareUpdateInProgress;
    }

    /**
     * Set the tracker configuration process
     *
     * @param inProgress  the state
     * @return this instance (for chaining)
     */
    public synchronized CloudTracker setConfigureInProgress(final boolean inProgress) {
        // The status installing flag is set too. That keeps hasConfigureInProgress in line after
        // the flag is cleared, and lets the status alone report configuring.
        configureInProgress = inProgress;
        // Also update the status installing state
        getStatus().setInstalling(configureInProgress);
        return this;
    }

    /**
     * Get the tracker configuration process
     *
     * @return true if configuration is in progress
     */
    public boolean hasConfigureInProgress() {
        // True also when only the status says it is installing, for example a status loaded from
        // the database, even though the local flag is false.
        return configureInProgress || getStatus().isInstalling();
    }

    /**
     * Set the removal from the cloud in progress flag
     *
     * @param removing  the removal state
     * @return this object
     */
    public synchronized CloudTracker setRemovalInProgress(final boolean removing) {
        this.removalInProgress = removing;
        return this;
    }

    /**
     * Get the removal from the cloud in progress flag
     *
     * @return true if removing tracker from cloud
     */
    public boolean hasRemovalInProgress() {
        return removalInProgress;
    }

    /**
     * Set the BLE secured connection opened
     *
     * @param isOpened  the opened state
     * @return this object
     */
    public synchronized CloudTracker setBleSecuredOpened(final boolean isOpened) {
        this.bleSecuredOpened = isOpened;
        return this;
    }

    /**
     * Get the BLE secured connection opened
     *
     * @return true if secured connection open
     */
    public boolean hasBleSecuredOpened() {
        return bleSecuredOpened;
    }

    /**
     * Get the BLE busy state
     *
     * Used on BLE operations to prevent user access in other screens. Ex : configure or firmware update
     *
     * @return true if has busy BLE operation
     */
    public boolean hasBleBusy() {
        // Only configure, firmware update and TLV work count as busy here. An open secured
        // connection, a removal or a sync does not.
        return configureInProgress || firmwareUpdateInProgress || bleTLVBusy;
    }

    /**
     * Set the battery charging state
     *
     * @param batteryCharging  the charging state
     */
    public synchronized void setBatteryCharging(final boolean batteryCharging) {
        this.hasBatteryCharging = batteryCharging;
    }

    /**
     * Get the battery charging state
     *
     * @return true if the charging state
     */
    public boolean hasBatteryCharging() {
        return hasBatteryCharging;
    }

    /**
     * Set the default tracker flag
     *
     * @param isDefault  the default state
     * @return this object
     */
    synchronized CloudTracker setDefault(final boolean isDefault) {
        this.isDefault = isDefault;
        return this;
    }

    /**
     * Get the default tracker flag
     *
     * @return true if the default tracker
     */
    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Set the tracker name
     *
     * @param trackerName  the tracker name
     * @return this object
     */
    public synchronized CloudTracker setName(final String trackerName) {
        this.name = trackerName;
        return this;
    }

    /**
     * Get the tracker name
     * @return  the tracker name
     */
    public String getName() {
        return name;
    }

    /**
     * Set the linked user name
     *
     * @param userToken  the user token
     * @return this object
     */
    synchronized CloudTracker setUser(final String userToken) {
        this.user = userToken;
        return this;
    }

    /**
     * Get the linked user name
     *
     * @return the the user token
     */
    public String getUser() {
        return user;
    }

    /**
     * Set the local tracker auto-increment id
     *
     * @param trackerId  the id
     * @return this object
     */
    synchronized CloudTracker setTrackerId(final long trackerId) {
        this.tracker_id = trackerId;
        return this;
    }

    /**
     * Set the hexadecimal tracker serial
     *
     * @param trackerSerial  the serial hex format
     * @return this object
     */
    synchronized CloudTracker setSerial(final String trackerSerial) {
        this.serial = trackerSerial;
        return this;
    }

    /**
     * Get the hexadecimal tracker serial
     *
     * @return the serial hex format
     */
    public String getSerial() {
        return serial;
    }

    /**
     * Get the pretty serial built from the last part of the serial
     *
     * @return the pretty serial like "Tracker-xxxxxx"
     */
    public String getPrettySerial() {
        // Keep only the last part of serial
        final int count = serial.length();
        // Keeps the last 6 characters. Example: "0011223344556677" gives "Tracker-556677". Serials
        // of 6 characters or fewer are used whole.
        if (count > 6) {
            return String.format("Tracker-%s", serial.substring(count - 6, count));
        }
        return String.format("Tracker-%s", serial);
    }

    /**
     * Get the last part of the serial
     *
     * @return the short serial
     */
    public String getSerialShort() {
        // Same cut as getPrettySerial, without the prefix. Example: "0011223344556677" gives
        // "556677".
        String shortSerial = serial;
        // Keep only the last part of serial
        final int count = serial.length();
        if (count > 6) {
            shortSerial = serial.substring(count - 6, count);
        }
        return shortSerial;
    }

    /**
     * Get the tracker firmware version
     *
     * @return the version like "alpha-6.6.6"
     */
    public String getVersion() {
        return version;
    }

    /**
     * Get the tracker firmware version Pretty format
     *
     * @return the version like "alpha-6.6.6-123456" converted to "6.6.6"
     */
    public String getVersionPretty() {
        return getVersionPretty(version);
    }

    /**
     * Get the tracker firmware version Pretty format
     *
     * @param version the tracker version
     * @return the version like "alpha-6.6.6-123456" converted to "6.6.6"
     */
    public static String getVersionPretty(String version) {
        final StringBuilder prettyVersion = new StringBuilder();
        final String versionRef;
        // Check if version is valid
        if (version == null || version.isEmpty()) {
            // "x.x.x" has no hyphen, so it matches neither pattern and is returned as it stands.
            // Null or empty input therefore always yields "x.x.x".
            versionRef = "x.x.x";
        } else {
            versionRef = version;
        }
        try {
            final Matcher matcherV1 = mPrettyVersionPattern1.matcher(versionRef);
            final Matcher matcherV2 = mPrettyVersionPattern2.matcher(versionRef);
            // Order matters: the three-part form is checked first (see mPrettyVersionPattern1). A
            // version with no "-digits.digits" part is returned unchanged.
            if (matcherV1.matches()) {
                prettyVersion.append(matcherV1.group(1));
                prettyVersion.append(matcherV1.group(2));
                prettyVersion.append(matcherV1.group(3));
                prettyVersion.append(matcherV1.group(4));
                prettyVersion.append(matcherV1.group(5));
            } else if (matcherV2.matches()) {
                prettyVersion.append(matcherV2.group(1));
                prettyVersion.append(matcherV2.group(2));
                prettyVersion.append(matcherV2.group(3));
            } else {
                prettyVersion.append(versionRef);
            }
        } catch (final Throwable error) {
            // Any error while matching falls back to the raw text, so this method never throws for
            // a bad version.
            prettyVersion.append(versionRef);
        }
        return prettyVersion.toString();
    }

    /**
     * Set the tracker firmware version
     *
     * @param version  the version like "alpha-6.6.6-123456"
     * @return this object
     */
    public synchronized CloudTracker setVersion(final String version) {
        this.version = version;
        return this;
    }

    /**
     * Get the tracker firmware build
     *
     * @return the build or "000000"
     */
    public String getBuild() {
        // Display fallback only. The build-number checks parse the raw field and do not use this
        // value.
        if (build == null || build.isEmpty()) {
            return "000000";
        }
        return build;
    }

    /**
     * Set the tracker firmware build
     *
     * @param build  the firmware build like "6f8"
     * @return this object
     */
    public synchronized CloudTracker setBuild(final String build) {
        this.build = build;
        return this;
    }

    /**
     * Get the long build number
     *
     * @return the build number from firmware build
     */
    private long getBuildNumber() {
        // Parses the raw field, not getBuild(). A null, empty or non-hex build gives 0, and 0 is
        // below every feature threshold, so such trackers get none of the build-gated features.
        return parseBuildNumber(build);
    }

    /**
     * Get the long build number from string
     *
     * @param build the hexadecimal build
     * @return the build number or 0
     */
    private static long parseBuildNumber(final String build) {
        long buildNumber = 0;
        try {
            // Read as hexadecimal. Example: "6f8" is 6*256 + 15*16 + 8 = 1784. Values that do not
            // fit in a long, or are not hex, throw and leave 0.
            buildNumber = Long.valueOf(build, 16);
        } catch (final Throwable error) {
            // Not supported build, keep 0
        }
        return buildNumber;
    }

    /**
     * Convert tracker mac address in BLE from the serial format
     *
     * @return the mac BLE address or empty
     */
    public String computeMacAddress() {
        final StringBuilder macAddress = new StringBuilder();
        // The serial is upper-cased, so the MAC always comes out in upper case. A serial that is
        // neither 16 nor 12 hex digits gives an empty string.
        final Matcher matcher81 = mSerialPattern1.matcher(serial.toUpperCase());
        final Matcher matcher62 = mSerialPattern2.matcher(serial.toUpperCase());
        if (matcher81.matches()) {
            // For the 16-digit form the 4th and 5th bytes are left out. Example:
            // "0011223344556677" gives "00:11:22:55:66:77". This reverses computeSerial16, which
            // inserts two bytes at that same spot.
            macAddress.append(matcher81.group(1));
            macAddress.append(":");
            macAddress.append(matcher81.group(2));
            macAddress.append(":");
            macAddress.append(matcher81.group(3));
            macAddress.append(":");
            // Append all skipping 4th and 5th bytes
            macAddress.append(matcher81.group(6));
            macAddress.append(":");
            macAddress.append(matcher81.group(7));
            macAddress.append(":");
            macAddress.append(matcher81.group(8));
        } else if (matcher62.matches()) {
            // The 12-digit form maps byte for byte. Example: "001122334455" gives
            // "00:11:22:33:44:55".
            macAddress.append(matcher62.group(1));
            macAddress.append(":");
            macAddress.append(matcher62.group(2));
            macAddress.append(":");
            macAddress.append(matcher62.group(3));
            macAddress.append(":");
            macAddress.append(matcher62.group(4));
            macAddress.append(":");
            macAddress.append(matcher62.group(5));
            macAddress.append(":");
            macAddress.append(matcher62.group(6));
        }
        return macAddress.toString();
    }

    /**
     * Convert tracker mac address in BLE to serial format
     *
     * @param macAddress  the mac BLE address
     * @return the serial
     */
    public static String computeSerial(@Nonnull final String macAddress) {
        final StringBuilder serial = new StringBuilder();
        // Example: "AA:BB:CC:DD:EE:FF" gives "aabbccddeeff". Input that does not match gives an
        // empty string, not an error.
        final Matcher matcher = mMacPattern.matcher(macAddress.toLowerCase());
        if (matcher.matches()) {
            serial.append(matcher.group(1));
            serial.append(matcher.group(2));
            serial.append(matcher.group(3));
            serial.append(matcher.group(4));
            serial.append(matcher.group(5));
            serial.append(matcher.group(6));
        }
        return serial.toString();
    }

    /**
     * Convert tracker serial from the mac address in BLE
     *
     * @param macAddress  the mac BLE address
     * @return the serial 16 format
     */
    static String computeSerial16(@Nonnull final String macAddress) {
        final StringBuilder serial = new StringBuilder();
        final Matcher matcher = mMacPattern.matcher(macAddress.toLowerCase());
        if (matcher.matches()) {
            // Inserts "fff0" after the third byte to make 16 hex digits. Example:
            // "AA:BB:CC:DD:EE:FF" gives "aabbccfff0ddeeff". computeMacAddress drops those two
            // bytes again, giving back "AA:BB:CC:DD:EE:FF".
            serial.append(matcher.group(1));
            serial.append(matcher.group(2));
            serial.append(matcher.group(3));
            // append 2bytes fff0
            serial.append("fff0");
            serial.append(matcher.group(4));
            serial.append(matcher.group(5));
            serial.append(matcher.group(6));
        }
        return serial.toString();
    }

    /**
     * Get the tracker type
     *
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * Get the local tracker auto-increment id
     *
     * @return the id
     */
    long getTrackerId() {
        return tracker_id;
    }

    /**
     * Load the locations points of the tracker
     *
     * @return this instance (for chaining)
     */
    CloudTracker loadPoints() {
        // Ignore null points
        final ImmutableList<CloudTrackerPoint> points = FluentIterable
            .from(CloudTrackerPoint.listAll(serial))
            .filter(Predicates.<CloudTrackerPoint>notNull())
            .toList();
        // The database read and null filtering happen before the lock is taken, so the lock on the
        // points cache is held only while the list is swapped in.
        synchronized (mTrackerPoints) {
            mTrackerPoints.setPoints(points);
            return this;
        }
    }

    /**
     * Add all the locations points to the tracker
     *
     * @param points the new points list
     * @return this instance (for chaining)
     */
    CloudTracker addAllPoints(final List<CloudTrackerPoint> points) {
        // Ignore null points
        final ImmutableList<CloudTrackerPoint> list = FluentIterable
            .from(points)
            .filter(Predicates.<CloudTrackerPoint>notNull())
            .toList();
        // The input list is filtered first. Only the non-null copy is handed to the cache.
        synchronized (mTrackerPoints) {
            mTrackerPoints.addAll(list);
            return this;
        }
    }

    /**
     * Get the tracker points
     *
     * @return the list of points from the tracker
     */
    public CloudTrackerPoints getPoints() {
        return mTrackerPoints;
    }

    /**
     * Get the tracker points count
     *
     * @return the count
     */
    public int getPointsCount() {
        return mTrackerPoints.size();
    }

    /**
     * Get the last tracker point
     *
     * @return the point or absent if empty
     */
    public Optional<CloudTrackerPoint> getLastPoint() {
        return mTrackerPoints.last();
    }

    /**
     * Load timeline data from the database
     *
     * @return this instance (for chaining)
     */
    CloudTracker loadTimeline() {
        // Unlike points and activities, timeline loading takes no lock here.
        mTrackerTimeline.loadFromDB(serial);
        return this;
    }

    /**
     * Get the the timeline live data
     *
     * @return the list of timeline items
     */
    public LiveData<CacheDataStatus<CloudTrackerTimeline>> getTimelineLiveData()
    {
        return mTrackerTimeline.asLiveData();
    }

    /**
     * Get the tracker timeline items count
     *
     * @return the count
     */
    int getTimelineItemCount() {
        return mTrackerTimeline.size();
    }

    /**
     * Get the tracker timeline cache
     *
     * @return the timeline cache
     */
    public CloudTrackerTimeline getTimeline() {
        return mTrackerTimeline;
    }

    /**
     * Get if current build firmware support timeline
     *
     * @return true if firmware supports timeline
     */
    public boolean hasTimelineSupport() {
        // Timeline support follows the activity stream check, so it also needs a cat or dog usage
        // in the config, not only a recent enough build.
        return hasActivityStreamOverBleSupport();
    }

    /**
     * Check if the build number support Cat/Dog usage mode
     *
     * @return the status
     */
    private static boolean isCatDogModesBuildNumber(final long buildNumber) {
        return mCatDogModesBuildNumbers.contains(buildNumber);
    }

    /**
     * Check if the Cat/Dog usage mode is supported
     *
     * @return the status
     */
    public boolean hasCatDogModeSupport() {
        // Both conditions are required. A recent build without a cat or dog usage in the config
        // does not count as supporting these modes.
        return getConfig().hasUsageCatOrDog() && isCatDogModesBuildNumber(getBuildNumber());
    }

    /**
     * Check if the build number support Low Power mode
     *
     * @return the status
     */
    public boolean hasLowPowerModeSupport() {
        final long buildNumber = getBuildNumber();
        return mLowPowerBuildNumbers.contains(buildNumber);
    }

    /**
     * Get in Low power mode flag
     *
     * @return the flag
     */
    public boolean isInLowPowerMode() {
        final int battery = getBattery();
        // Low power needs the build threshold, an online status and a battery level from 0 to 19.
        // A negative battery value never counts, and 20 does not count.
        return hasLowPowerModeSupport()
            && isOnline()
            && battery >= 0
            && battery < 20;
    }

    /**
     * Check if the build number support activity data
     *
     * @return the status
     */
    private boolean isActivitySupportBuildNumber(final long buildNumber) {
        return mActivitySupportBuildNumbers.contains(buildNumber);
    }

    /**
     * Check if the build number support activity data over Sigfox
     *
     * @return the status
     */
    private boolean isActivitySigfoxSupportBuildNumber(final long buildNumber) {
        return mActivitySigfoxSupportBuildNumbers.contains(buildNumber);
    }

    /**
     * Check if the build number support activity data over BLE
     *
     * @return the status
     */
    private boolean isActivityOverBleSupportBuildNumber(final long buildNumber) {
        // This threshold is exclusive (greaterThan), unlike the other build ranges, which use
        // atLeast. The threshold build itself is not supported.
        return mActivityOverBleSupportBuildNumbers.contains(buildNumber);
    }

    /**
     * Check if the build number support activity stream data over BLE
     *
     * @return the status
     */
    private boolean isActivityStreamOverBleSupportBuildNumber(final long buildNumber) {
        // Uses the same threshold as BLE MTU probing, so the two features switch on at the same
        // build.
        return mActivityStreamOverBleSupportBuildNumbers.contains(buildNumber);
    }

    /**
     * Check if activities are supported for a Cat/Dog usage
     *
     * @return the status
     */
    public boolean hasActivitySupport() {
        return getConfig().hasUsageCatOrDog() && isActivitySupportBuildNumber(getBuildNumber());
    }

    /**
     * Check if the Cat/Dog usage mode is supported for activities in Sigfox connection
     *
     * @return the status
     */
    public boolean hasActivitySigfoxSupport() {
        return getConfig().hasUsageCatOrDog() && isActivitySigfoxSupportBuildNumber(getBuildNumber());
    }

    /**
     * Check if the Cat/Dog usage mode is supported for activities in BLE connection
     *
     * @return the status
     */
    public boolean hasActivityOverBleSupport() {
        return getConfig().hasUsageCatOrDog() && isActivityOverBleSupportBuildNumber(getBuildNumber());
    }

    /**
     * Check if the Cat/Dog usage mode is supported for activities streams in BLE connection
     *
     * @return the status
     */
    public boolean hasActivityStreamOverBleSupport() {
        return getConfig().hasUsageCatOrDog() && isActivityStreamOverBleSupportBuildNumber(getBuildNumber());
    }

    /**
     * Get the last activity stream timestamp
     *
     * @return the tracker activity stream timestamp
     */
    public long getActivityStreamTimestamp() {
        if (mTrackerActivityStreamTime == null) {
            // First access loads the record from the database, or creates and saves it. See
            // loadActivityStreamTime.
            loadActivityStreamTime();
        }
        return mTrackerActivityStreamTime.getTimestamp();
    }

    /**
     * Get the last activity stream time
     *
     * @return the tracker activity stream time
     */
    public DateTime getActivityStreamTime() {
        if (mTrackerActivityStreamTime == null) {
            loadActivityStreamTime();
        }
        return mTrackerActivityStreamTime.getDatetime();
    }

    /**
     * Set the last activity stream timestamp
     *
     * @param timestamp  the last timestamp
     *
     * @return this object
      */
    synchronized CloudTracker setActivityStreamTime(final long timestamp) {
        if (mTrackerActivityStreamTime == null) {
            // Setting the timestamp only changes the cached record. saveActivityStreamTime must be
            // called to store it.
            loadActivityStreamTime();
        }
        mTrackerActivityStreamTime.setTimestamp(timestamp);
        return this;
    }

    /**
     * Set the activities count from syncing
     *
     * @param count  the count
     *
     * @return this object
     */
    synchronized CloudTracker setActivityStreamCount(final int count) {
        if (mTrackerActivityStreamTime == null) {
            loadActivityStreamTime();
        }
        mTrackerActivityStreamTime.setCount(count);
        return this;
    }

    /**
     * Save the last activity stream time into database
     *
     * @return this object
     */
    synchronized CloudTracker saveActivityStreamTime() {
        if (mTrackerActivityStreamTime == null) {
            loadActivityStreamTime();
        }
        mTrackerActivityStreamTime.save();
        return this;
    }

    /**
     * Set the activity synchronization in progress
     *
     * @param inProgress  the state
     * @return this instance (for chaining)
     */
    synchronized CloudTracker setActivitiesSyncInProgress(final boolean inProgress) {
        activitiesSyncInProgress = inProgress;
        return this;
    }

    /**
     * Get the activity synchronization in progress
     *
     * @return true if activity stream data is refreshing
     */
    public boolean hasActivitiesSyncInProgress() {
        return activitiesSyncInProgress;
    }

    /**
     * Get if current build firmware support BLE connection mode
     *
     * @return true if firmware supports BLE connection mode
     */
    public boolean hasBleConnectionModeSupport() {
        final long buildNumber = getBuildNumber();
        return mBleConnectionModeBuildNumbers.contains(buildNumber);
    }

    /**
     * Get the BLE low power state from connection
     *
     * @return true if the tracker is in low power BLE connection
     */
    public boolean isInBleConnectionLowPower() {
        return inBleConnectionLowPower;
    }

    /**
     * Set the BLE low power state from connection
     *
     * @param connectionLowPowerState  true if the tracker is in low power BLE connection
     */
    public synchronized void setInBleConnectionLowPower(final boolean connectionLowPowerState) {
        this.inBleConnectionLowPower = connectionLowPowerState;
    }

    /**
     * Get if current build firmware support background location
     *
     * @return true if firmware supports background location
     */
    public boolean hasBackgroundLocationSupport() {
        return hasBleConnectionModeSupport();
    }

    /**
     * Get if current build firmware support BLE status notifications for activity tables
     *
     * @return true if firmware supports BLE status notifications for activity data
     */
    public boolean hasBleStatusNotificationSupport() {
        final long buildNumber = getBuildNumber();
        return mBleStatusNotificationsBuildNumbers.contains(buildNumber);
    }

    /**
     * Get if current build firmware support the Vehicle tracking mode "Start/Stop" over BLE
     *
     * @return true if firmware supports Vehicle mode
     */
    public boolean hasVehicleStateModeSupport() {
        return hasVehicleStateModeSupport(getBuildNumber());
    }

    /**
     * Get if a build firmware support the Vehicle tracking mode "Start/Stop" over BLE
     *
     * @param buildNumber the firmware long number
     * @return true if firmware supports Vehicle mode
     */
    private static boolean hasVehicleStateModeSupport(final long buildNumber) {
        return mVehicleStateModeBuildNumbers.contains(buildNumber);
    }

    /**
     * Get if a firmware build support the BLE MTU Probing
     *
     * @param version the firmware build
     * @return true if firmware probes MTU
     */
    public static boolean hasBleMtuProbingSupport(final String version) {
        final long buildNumber = parseBuildNumber(version);
        return hasBleMtuProbingSupport(buildNumber);
    }

    /**
     * Get if a firmware build support the BLE MTU Probing
     *
     * @param buildNumber the firmware long number
     * @return true if firmware probes MTU
     */
    private static boolean hasBleMtuProbingSupport(final long buildNumber) {
        return mBleMtuProbingBuildNumbers.contains(buildNumber);
    }

    /**
     * Get if current build model support journals
     *
     * @return true if the tracker build model support journals (LWTv2/3)
     */
    public boolean hasJournalSupport() {
        return isLWT2() || isLWT3();
    }

    /**
     * Load the activities points of the tracker
     *
     * @return this instance (for chaining)
     */
    CloudTracker loadActivities() {
        // Ignore activity not validated
        final FluentIterable<CloudTrackerActivity> activities = FluentIterable
            .from(CloudTrackerActivity.listAll(serial))
            .filter(CloudTrackerActivity.validFilter);
        // FluentIterable is lazy, so validFilter runs during toList(), which is inside the lock.
        // The database list is read before the lock is taken.
        synchronized (mTrackerActivities) {
            mTrackerActivities.setActivities(activities.toList());
            return this;
        }
    }

    /**
     * Add all the activities points to the tracker
     *
     * @param activities the new points list
     * @return this instance (for chaining)
     */
    CloudTracker addAllActivities(final List<CloudTrackerActivity> activities) {
        // Ignore activity not validated
        final FluentIterable<CloudTrackerActivity> list = FluentIterable
            .from(activities)
            .filter(CloudTrackerActivity.validFilter);
        synchronized (mTrackerActivities) {
            // Only activities that pass validFilter are appended. Invalid ones are dropped without
            // any signal.
            mTrackerActivities.addAll(list.toList());
            return this;
        }
    }

    /**
     * Get the tracker activities
     *
     * @return the list of activities from the tracker
     */
    public CloudTrackerActivities getActivities() {
        return mTrackerActivities;
    }

    /**
     * Get the tracker activities count
     *
     * @return the count
     */
    int getActivitiesCount() {
        return mTrackerActivities.size();
    }

    /**
     * Check if activities list is empty
     *
     * @return true if empty
     */
    public boolean hasActivityEmpty() {
        return mTrackerActivities.isEmpty();
    }

    /**
     * Clear the BSSIDs
     *
     * @return this instance (for chaining)
     */
    synchronized CloudTracker clearBSSIDS() {
        mTrackerBSSIDS.clear();
        return this;
    }

    /**
     * Add all the bssids to the tracker
     *
     * @param list the bssids to add
     * @return this instance (for chaining)
     */
    synchronized CloudTracker addAllBSSIDS(final List<CloudBSSIDPoint> list) {
        mTrackerBSSIDS.addAll(list);
        return this;
    }

    /**
     * Get the tracker bssids
     *
     * @return the list of bssids from the tracker
     */
    public CloudTrackerBSSIDS getBSSIDS() {
        return mTrackerBSSIDS;
    }

    /**
     * Set the location process state
     *
     * @param inProgress  the locations process state
     * @return this instance (for chaining)
     */
    synchronized CloudTracker setLocationsSyncInProgress(final boolean inProgress) {
        locationsSyncInProgress = inProgress;
        return this;
    }

    /**
     * Get the location process state
     *
     * @return true if locations data are refreshing
     */
    public boolean hasLocationsSyncInProgress() {
        return locationsSyncInProgress;
    }

    /**
     * Load geofence zones
     *
     * @return this instance (for chaining)
     */
    synchronized CloudTracker loadZones() {
        // Keep only activated zones
        final ImmutableList<CloudTrackerZone> zones = FluentIterable
            .from(CloudTrackerZone.listAll(serial))
            .filter(CloudTrackerZone.ActivatedFilter)
            .toList();
        // Locks only the tracker, not the zones cache, unlike setZones, which locks both.
        mTrackerZones.setZones(zones);
        return this;
    }

    /**
     * Set the tracker geofence zones, keeping only the activated ones
     *
     * @param zones  the geofence list
     * @return this instance (for chaining)
     */
    synchronized CloudTracker setZones(final List<CloudTrackerZone> zones) {
        // Lock order here is the tracker first, then the zones cache. Code that holds the zones
        // lock should not then try to lock the tracker.
        synchronized (mTrackerZones) {
            // Keep only activated zones
            final ImmutableList<CloudTrackerZone> list = FluentIterable
                .from(zones)
                .filter(CloudTrackerZone.ActivatedFilter)
                .toList();
            mTrackerZones.setZones(list);
            return this;
        }
    }

    /**
     * Get the activated tracker geofence zones
     *
     * @return the list of geofence zones from the tracker
     */
    public CloudTrackerZones getZones() {
        return mTrackerZones;
    }

    /**
     * Get the tracker total geofence zones count
     *
     * @return the count
     */
    int getZonesCount() {
        return mTrackerZones.size();
    }

    /**
     * Get the tracker activated geofence zones count
     *
     * @return the count
     */
    public int getZonesActiveCount() {
        synchronized (mTrackerZones) {
            // add() does not filter, so zones added that way may not be activated. This count can
            // therefore be lower than getZonesCount().
            return FluentIterable
                .from(mTrackerZones)
                .filter(CloudTrackerZone.ActivatedFilter)
                .size();
        }
    }

    /**
     * Get geofence zone from ID
     *
     * @param id  the zone id
     * @return a geofence zone or null
     */
    @Nullable
    public CloudTrackerZone getZoneById(final long id) {
        return mTrackerZones.getById(id);
    }

    /**
     * Get the zone index from tracker zones list
     *
     * @param zone zone object
     * @return the zone index or -1
     */
    int indexOf(final CloudTrackerZone zone) {
        return mTrackerZones.indexOf(zone);
    }

    /**
     * Add a zone to the tracker zones list
     *
     * @param zone  the new zone
     * @return true if added
     */
    synchronized boolean add(final CloudTrackerZone zone) {
        // Added as given, with no activated-zone filter.
        return mTrackerZones.add(zone);
    }

    /**
     * Remove a zone from the tracker zones list
     *
     * @param zone  the zone
     * @return true if removed
     */
    synchronized boolean remove(final CloudTrackerZone zone) {
        return mTrackerZones.remove(zone);
    }

    /**
     * Check if zones list is empty
     *
     * @return true if empty
     */
    public boolean hasZonesEmpty() {
        return mTrackerZones.isEmpty();
    }

    /**
     * Set the signing keys
     *
     * @param keys  the signing keys
     * @return this instance (for chaining)
     */
    synchronized CloudTracker setSignKeys(final CloudTrackerKeys keys) {
        this.mTrackerKeys = keys;
        return this;
    }

    /**
     * Get the signing keys
     *
     * @return the signing keys
     */
    public CloudTrackerKeys getSignKeys() {
        return mTrackerKeys;
    }

    /**
     * Get the private signing key
     *
     * @return the private key array
     */
    public byte[] getPrivateKey() {
        // Needs keys set through setSignKeys. With no keys, mTrackerKeys is null here.
        return mTrackerKeys.getPrivateKey();
    }

    /**
     * Get the public signing key
     *
     * @return the public key array
     */
    public byte[] getPublicKey() {
        return mTrackerKeys.getPublicKey();
    }

    /**
     * Has valid signing keys
     *
     * @return true if keys are initialized
     */
    public boolean hasSignKeys() {
        return mTrackerKeys != null;
    }

    /**
     * Save the tracker config to DB
     *
     * @return this instance (for chaining)
     */
    synchronized CloudTracker saveTrackerConfig() {
        getConfig().save();
        return this;
    }

    /**
     * Get the static hardware revision types
     *
     * @return true if LWTv1
     */
    public boolean isLWT1() {
        return getConfig().isLWT1();
    }

    /**
     * Get the static hardware revision types
     *
     * @return true if hwRevision is from LWTv1
     */
    public static boolean isLWT1(final String hwRevision) {
        return CloudTrackerConfig.isLWT1(hwRevision);
    }

    /**
     * Get the static hardware revision types
     *
     * @return true if LWTv2
     */
    public boolean isLWT2() {
        return getConfig().isLWT2();
    }

    /**
     * Get the static hardware revision types
     *
     * @return true if hwRevision is from LWTv2
     */
    public static boolean isLWT2(final String hwRevision) {
        return CloudTrackerConfig.isLWT2(hwRevision);
    }

    /**
     * Get the static hardware revision types
     *
     * @return true if LWTv3
     */
    public boolean isLWT3() {
        return getConfig().isLWT3();
    }

    /**
     * Get the static hardware revision types
     *
     * @return true if hwRevision is from LWTv3
     */
    public static boolean isLWT3(final String hwRevision) {
        return CloudTrackerConfig.isLWT3(hwRevision);
    }

    /**
     * Get the cached static hardware revision types
     *
     * @return true if hwRevision or version is from SCTv2
     */
    public boolean isSCT2() {
        // True if either the hardware revision says SCT2 or the firmware version text contains the
        // SCT2 marker.
        return getConfig().isSCT2() || CloudTrackerConfig.containsSCT2(version);
    }

    /**
     * Get the custom static hardware revision types
     *
     * @return true if hwRevision is from SCTv2
     */
    public static boolean isSCT2(final String hwRevision) {
        return CloudTrackerConfig.isSCT2(hwRevision);
    }

    /**
     * Get the custom version types
     *
     * @return true if version is from SCTv2
     */
    public static boolean isVersionSCT2(final String version) {
        return CloudTrackerConfig.containsSCT2(version);
    }

    /**
     * Set the tracker hardware revision
     *
     * @param revision  the hardware revision sent in config settings
     * @return this instance (for chaining)
     */
    synchronized CloudTracker setHwRevision(final String revision) {
        getConfig().setHwRevision(revision);
        // The config cache is told about the change only when no configuration is in progress.
        // Changes made while configuring are not signalled from here. Every config setter below
        // that calls changed() follows the same rule.
        if (!configureInProgress) {
            mConfigCache.changed();
        }
        return this;
    }

    /**
     * Get the tracker hardware revision
     *
     * @return the hardware revision
     */
    public String getHwRevision() {
        return getConfig().getHwRevision();
    }

    /**
     * Get the tracker internal banner message
     *
     * @return the banner object
     */
    public CloudBanner getBanner() {
        return mBannerCache.get(serial);
    }

    /**
     * Get the tracker internal banner cache
     *
     * @return the banner cache object
     */
    CloudBannerCache getBannerCache() {
        return mBannerCache;
    }

    /**
     * Get the banner live data
     *
     * @return the banner live data object
     */
    public LiveData<CacheDataStatus<CloudBanner>> getBannerLiveData() {
        return mBannerCache.asLiveData();
    }

    /**
     * Get the tracker internal configuration
     *
     * @return the config properties object
     */
    public synchronized CloudTrackerConfig getConfig() {
        return mConfigCache.get(serial);
    }

    /**
     * Get the tracker internal configuration cache
     *
     * @return the config cache object
     */
    CloudTrackerConfigCache getConfigCache() {
        return mConfigCache;
    }

    /**
     * Get the config live data
     *
     * @return the config live data object
     */
    public LiveData<CacheDataStatus<CloudTrackerConfig>> getConfigLiveData() {
        return mConfigCache.asLiveData();
    }

    /**
     * Check if the tracker can be provisioned with tracking modes
     *
     * @return true if LWTv3
     */
    public boolean hasTrackingModesProvisioned() {
        return isLWT3();
    }

    /**
     * Check if the tracker can be configured from the Cloud
     *
     * @return true if LWTv3
     */
    public boolean hasTrackingSetupFromCloud() {
        return isLWT3();
    }

    /**
     * Set the tracker disabled tracking mode
     *
     * @param disable  the mode state
     * @return this instance (for chaining)
     */
    public synchronized CloudTracker setDisableTrackingMode(final boolean disable) {
        getConfig().setDisableMode(disable);
        if (!configureInProgress) {
            mConfigCache.changed();
        }
        return this;
    }

    /**
     * Check if the tracker in disabled tracking mode
     *
     * @return true if configured in disabled mode
     */
    public boolean isInDisableTrackingMode() {
        return getConfig().isInDisableMode();
    }

    /**
     * Set the tracker location period
     *
     * @param period the period
     * @return this instance (for chaining)
     */
    public synchronized CloudTracker setLocationPeriod(final int period) {
        getConfig().setLocationPeriod(period);
        if (!configureInProgress) {
            mConfigCache.changed();
        }
        return this;
    }

    /**
     * Get the tracker location period
     *
     * @return the period
     */
    public int getLocationPeriod() {
        return getConfig().getLocationPeriod();
    }

    /**
     * Set the custom tracking mode
     *
     * @param periodInMinutes the period in minutes
     * @return this instance (for chaining)
     */
    public synchronized CloudTracker setCustomTrackingMode(final int periodInMinutes) {
        // The period is passed on as its decimal text. Example: 30 becomes "30". The lock is
        // re-entrant, so the nested synchronized call is fine.
        return setCustomTrackingMode(String.valueOf(periodInMinutes));
    }

    /**
     * Set the custom tracking mode
     *
     * @param param  the mode params
     * @return this instance (for chaining)
     */
    public synchronized CloudTracker setCustomTrackingMode(final String param) {
        getConfig().setCustomMode(param);
        if (!configureInProgress) {
            mConfigCache.changed();
        }
        return this;
    }

    /**
     * Check if the tracker in custom tracking mode
     *
     * @return true if configured in custom mode
     */
    public boolean isInCustomTrackingMode() {
        return getConfig().isInCustomMode();
    }

    /**
     * Set the daily tracking mode
     *
     * @return this instance (for chaining)
     */
    public synchronized CloudTracker setDailyTrackingMode() {
        final CloudTrackerConfig config = getConfig();
        // The pet variant is chosen only when the config has a cat or dog usage and the build
        // supports those modes. The same rule applies to the child and intense setters.
        if (hasCatDogModeSupport()) {
            config.setDailyPetMode();
        } else {
            config.setDailyMode();
        }
        if (!configureInProgress) {
            mConfigCache.changed();
        }
        return this;
    }

    /**
     * Check if the tracker in daily tracking mode
     *
     * @return true if configured in daily mode
     */
    public boolean isInDailyTrackingMode() {
        return getConfig().isDailyMode();
    }

    /**
     * Set the child tracking mode
     *
     * @return this instance (for chaining)
     */
    public synchronized CloudTracker setChildTrackingMode() {
        final CloudTrackerConfig config = getConfig();
        if (hasCatDogModeSupport()) {
            config.setChildPetMode();
        } else {
            config.setChildMode();
        }
        if (!configureInProgress) {
            mConfigCache.changed();
        }
        return this;
    }

    /**
     * Check if the tracker in child tracking mode
     *
     * @return true if configured in child mode
     */
    public boolean isInChildTrackingMode() {
        return getConfig().isChildMode();
    }

    /**
     * Set the intense tracking mode
     *
     * @return this instance (for chaining)
     */
    public synchronized CloudTracker setIntenseTrackingMode() {
        final CloudTrackerConfig config = getConfig();
        if (hasCatDogModeSupport()) {
            config.setIntensePetMode();
        } else {
            config.setIntenseMode();
        }
        if (!configureInProgress) {
            mConfigCache.changed();
        }
        return this;
    }

    /**
     * Check if the tracker in intense tracking mode
     *
     * @return true if configured in intense mode
     */
    public boolean isInIntenseTrackingMode() {
        return getConfig().isIntenseMode();
    }

    /**
     * Set the keep alive tracking mode
     *
     * @return this instance (for chaining)
     */
    public synchronized CloudTracker setKeepAliveTrackingMode() {
        getConfig().setKeepAliveMode();
        if (!configureInProgress) {
            mConfigCache.changed();
        }
        return this;
    }

    /**
     * Check if the tracker in keep alive tracking mode
     *
     * @return true if configured in keep alive mode
     */
    public boolean isInKeepAliveTrackingMode() {
        return getConfig().isKeepAliveMode();
    }

    /**
     * Set the airplane tracking mode
     *
     * @return this instance (for chaining)
     */
    public synchronized CloudTracker setAirplaneTrackingMode() {
        getConfig().setAirplaneMode();
        if (!configureInProgress) {
            mConfigCache.changed();
        }
        return this;
    }

    /**
     * Check if the tracker in airplane mode
     *
     * @return true if configured in airplane mode
     */
    public boolean isInAirplaneTrackingMode() {
        return getConfig().isAirplaneMode();
    }

    /**
     * Check if the tracker has LostTrackingMode support
     * @return Returns if the tracker can set LostTrackingMode
     */
    public synchronized boolean hasLostTrackingModeSupport() {
        // Lost mode can be set on every hardware revision except LWT3.
        return !isLWT3();
    }

    /**
     * Set the lost tracking mode
     * @return this instance
     */
    public synchronized CloudTracker setLostTrackingMode() {
        // Picks the pet variant from the usage type alone, with no build check. Unlike the other
        // mode setters, this does not signal the config cache.
        if (getTrackerUsageMeta() instanceof CloudTrackerUsageAnimal) {
            getConfig().setInLostPetMode();
        } else {
            getConfig().setInLostMode();
        }
        return this;
    }

    /**
     * Check if the tracker in lost mode
     *
     * @return true if configured in lost mode or status is lost
     */
    public boolean isInLostTrackingMode() {
        // Also true when the status reports lost, even if the config is not in lost mode.
        return getConfig().isInLostMode() || getStatus().isLost();
    }

    /**
     * Check if the tracker have lost mode automatic support
     * @return have lost mode automatic
     */
    public boolean hasLostTrackingModeAutomatic() {
        return getConfig().hasLostModeAutomatic();
    }

    /**
     * Set the vehicle state tracking mode 1
     *
     * @return this instance (for chaining)
     */
    public synchronized CloudTracker setVehicleStateTrackingMode1() {
        getConfig().setVehicleStateMode1();
        if (!configureInProgress) {
            mConfigCache.changed();
        }
        return this;
    }

    /**
     * Set the vehicle state tracking  mode 2
     *
     * @return this instance (for chaining)
     */
    public synchronized CloudTracker setVehicleStateTrackingMode2() {
        getConfig().setVehicleStateMode2();
        if (!configureInProgress) {
            mConfigCache.changed();
        }
        return this;
    }

    /**
     * Set the vehicle state tracking mode 3
     *
     * @return this instance (for chaining)
     */
    public synchronized CloudTracker setVehicleStateTrackingMode3() {
        getConfig().setVehicleStateMode3();
        if (!configureInProgress) {
            mConfigCache.changed();
        }
        return this;
    }

    /**
     * Check if the tracker in vehicle mode
     *
     * @return true if configured in vehicle mode
     */
    public boolean isInVehicleTrackingMode() {
        return getConfig().isVehicleStateMode();
    }

    /**
     * Set the tracking mode extended vehicle alarm
     *
     * @return this instance (for chaining)
     */
    public synchronized CloudTracker setTrackingModeExtendedVehicleAlarm(final boolean enabled) {
        getConfig().setTrackingModeExtendedVehicleAlarm(enabled);
        if (!configureInProgress) {
            mConfigCache.changed();
        }
        return this;
    }

    /**
     * Set the tracking mode extended vehicle smart alarm
     *
     * @return this instance (for chaining)
     */
    public synchronized CloudTracker setTrackingModeExtendedVehicleSmartAlarm(final boolean enabled) {
        getConfig().setTrackingModeExtendedVehicleSmartAlarm(enabled);
        if (!configureInProgress) {
            mConfigCache.changed();
        }
        return this;
    }

    /**
     * Check if the tracker in pet (dog/cat) tracking mode
     *
     * @return true if configured in pet mode
     */
    public boolean isInPetTrackingMode() {
        return getConfig().hasPetMode();
    }

    /**
     * Check if the tracker has SmartTrackingMode support
     * @return Returns if the tracker can set SmartTrackingMode
     */
    public boolean hasSmartTrackingModeSupport() {
        final CloudTrackerConfig config = getConfig();
        // Supported when already in smart mode or when the available modes include a smart alarm.
        return config.isInSmartMode() || config.getModes().containSmartAlarm();
    }

    /**
     * Check if the tracker in smart tracking mode
     *
     * @return true if configured in smart mode
     */
    public boolean isInSmartTrackingMode() {
        return getConfig().isInSmartMode();
    }

    /**
     * Check if the tracker config is in v1
     *
     * @return true if the tracker mode is v1
     */
    public boolean hasTrackingModeV1() {
        return getConfig().hasTrackerModeV1();
    }

    /**
     * Get the current Ble tracking mode.
     *
     * @return The ble tracking mode.
     */
    public int getBleTrackingMode() {
        final CloudTrackerConfig config = getConfig();
        // The animal codes need both a build that supports cat/dog modes and a cat or dog usage in
        // the config.
        final boolean isAnimalUsageSupported = isCatDogModesBuildNumber(getBuildNumber());
        final boolean isAnimalUsage = isAnimalUsageSupported && config.hasUsageCatOrDog();
        // Branch order matters. Disabled wins over everything. LWT3 then returns a single code
        // whatever mode is configured. After that each configured mode is checked in turn, and the
        // animal variants of daily, intense, child and lost are their plain codes plus 20 (1 and
        // 21).
        if (config.isInDisableMode()) {
            return 5;
        } else if (isLWT3()) {
            return 235;
        } else if (config.isDailyMode()) {
            return isAnimalUsage ? 21 : 1;
        } else if (config.isIntenseMode()) {
            return isAnimalUsage ? 22 : 2;
        } else if (config.isChildMode()) {
            return isAnimalUsage ? 23 : 3;
        } else if (config.isKeepAliveMode()) {
            return 4;
        } else if (config.isInLostMode()) {
            return isAnimalUsage ? 27 : 7;
        } else if (config.isAirplaneMode()) {
            return 6;
        } else if (config.isVehicleStateMode1()) {
            return 8;
        } else if (config.isVehicleStateMode2()) {
            return 9;
        } else if (config.isVehicleStateMode3()) {
            return 10;
        } else {
            try {
                // For any other mode, the config mode text is used when it is a plain integer.
                // Anything unparseable, including null, gives 9999.
                return Integer.parseInt(config.getMode());
            } catch (Throwable error) {
                // Unknown mode
                return 9999;
            }
        }
    }

    /**
     * Get the default Ble tracking mode from parameters.
     *
     * @return The ble tracking mode.
     */
    private static int getBleTrackingModeDefault(final CloudTrackerUsageMeta usageMeta, final String build, final String hwRevision) {
        // Parses the raw build string. A missing or non-hex build gives 0, which fails every build
        // check below.
        final long buildNumber = parseBuildNumber(build);
        // LWT3 is checked before the usage type, so an LWT3 tracker always gets 235.
        if (CloudTrackerConfig.isLWT3(hwRevision)) {
            return 235;
        } else if (usageMeta instanceof CloudTrackerUsageAnimal) {
            final CloudTrackerUsageAnimal usageAnimal = (CloudTrackerUsageAnimal) usageMeta;
            final boolean isAnimalUsageSupported = isCatDogModesBuildNumber(buildNumber);
            if ((usageAnimal.isCat() || usageAnimal.isDog()) && isAnimalUsageSupported) {
                // The same code getBleTrackingMode returns for the animal child mode. Other animal
                // usages, or builds that are too old, fall through to 1.
                return 23;
            }
        } else if (usageMeta instanceof CloudTrackerUsageBike) {
            final boolean isVehicleStateSupported = hasVehicleStateModeSupport(buildNumber);
            if (isVehicleStateSupported) {
                // The same code getBleTrackingMode returns for vehicle state mode 1. Bikes on
                // builds that are too old fall through to 1.
                return 8;
            }
        }
        // The same code getBleTrackingMode returns for the plain daily mode.
        return 1;
    }

    /**
     * Get the default Ble tracking mode.
     *
     * @return The ble tracking mode.
     */
    public int getBleTrackingModeDefault() {
        // Uses the usage meta, raw build and hardware revision of this tracker.
        return getBleTrackingModeDefault(getTrackerUsageMeta(), build, getHwRevision());
    }

    /**
     * Migrate from v1 to v2 of the tracking mode
     *
     * @return this instance (for chaining)
     */
    synchronized CloudTracker migrateTrackingMode() {
        getConfig().migrateMode();
        return this;
    }

    /**
     * Get the tracking mode (V1 or V2)
     *
     * @return the mode
     */
    public String getTrackerMode() {
        return getConfig().getMode();
    }

    /**
     * Check if ModeV2 is supported by tracker
     * @return the status
     */
    public boolean hasTrackingModeExtendedSupport() {
        return getConfig().hasModeExtended();
    }

    /**
     * Get the tracking mode (V2)
     *
     * @return the extended mode object
     */
    public CloudTrackerMode getTrackingModeExtended() {
        return getConfig().getExtendedMode();
    }

    /**
     * Set the extended tracking mode in the config
     *
     * @return this instance (for chaining)
     */
    public CloudTracker setTrackingMode(final CloudTrackerMode mode) {
        getConfig().setExtendedMode(mode);
        return this;
    }

    /**
     * Get the tracking params (V2)
     *
     * @return the extended mode params
     */
    public String getTrackingModeParams() {
        return getConfig().getExtendedMode().getParams();
    }

    /**
     * Get the tracking modes
     *
     * @return the modes
     */
    public CloudTrackerModes getTrackingModes() {
        return getConfig().getModes();
    }

    /**
     * Get the the modes live data
     *
     * @return the tracking modes live data
     */
    public LiveData<CacheDataStatus<CloudTrackerModes>> getTrackingModesLiveData() {
        return getConfig().getModes().asLiveData();
    }

    /**
     * Get the tracking available modes
     *
     * @return true if LWTv1/v2 or available modes are loaded
     */
    public boolean hasTrackingModesAvailable() {
        final CloudTrackerModes modes;
        // LWT1 and LWT2 always count as having modes. Other revisions need a non-null, non-empty
        // mode list in the config.
        if (isLWT1() || isLWT2()) {
            return true;
        }
        // Return usage modes
        modes = getConfig().getModes();
        return (modes != null && !modes.isEmpty());
    }

    /**
     * Get if the tracker has no tracking mode request pending
     *
     * @return true if no tracking mode request is pending
     */
    public boolean hasNoTrackingModeRequestPending() {
        return getConfig().hasNoTrackingModeRequestPending();
    }

    /**
     * Get the tracking mode from parameters
     *
     * @param index the index of the mode
     * @param param the period of the mode
     * @return true if tracker has mode
     */
    public boolean hasTrackingMode(final int index, final String param) {
        return getConfig().hasTrackingMode(index, param);
    }

    /**
     * Get the tracking mode
     *
     * @param mode the mode
     * @return true if tracker has mode
     */
    public boolean hasTrackingMode(final @Nonnull CloudTrackerMode mode) {
        return getConfig().hasTrackingMode(mode);
    }

    /**
     * Get the tracking mode from parameters
     *
     * @param param the period of the mode
     * @return true if tracker has mode
     */
    public boolean hasTrackingPeriod(final int param) {
        return getConfig().hasModePeriod(param);
    }

    /**
     * Get the tracking mode
     *
     * @return the mode object
     */
    public Optional<CloudTrackerMode> getTrackingMode() {
        return getConfig().getTrackingMode();
    }

    /**
     * Set the tracker icon
     *
     * @param resId  the icon
     * @return this instance (for chaining)
     */
    public synchronized CloudTracker setIcon(final int resId) {
        getConfig().setIcon(resId);
        if (!configureInProgress) {
            mConfigCache.changed();
        }
        return this;
    }

    /**
     * Get the tracker icon
     *
     * @return the icon
     */
    public int getIcon() {
        return getConfig().getIcon();
    }

    /**
     * Set the backend network
     *
     * @param network the network
     * @param technology  ex : GPRS, EDGE
     * @return this instance (for chaining)
     */
    public synchronized CloudTracker setNetwork(final String network, final String technology) {
        getConfig().setNetwork(network, technology);
        if (!configureInProgress) {
            mConfigCache.changed();
        }
        return this;
    }

    /**
     * Get the backend network with technology
     *
     * @return the network
     */
    public String getNetwork() {
        return getConfig().getNetwork();
    }

    /**
     * Get if the tracker use sigfox backend
     *
     * @return true if sigfox
     */
    public boolean isOnSigfox() {
        return getConfig().isOnSigfox();
    }

    /**
     * Get the firmware url name from the tracker config
     *
     * @return the URL
     */
    public String getFirmwareUrl() {
        return getConfig().getFirmwareUrl();
    }

    /**
     * Set the position notification
     *
     * @param notify  send notification when tracker is position
     * @return this instance (for chaining)
     */
    public synchronized CloudTracker setNotifyPosition(final boolean notify) {
        final CloudTrackerConfig config = getConfig();
        // Dog or cat trackers with activity support store this flag as the long-walk notification.
        // hasNotifyPosition uses the same condition, so a value written here is read back from the
        // same flag.
        if (hasUsageDogOrCat() && hasActivitySupport()) {
            config.setNotifyLongWalk(notify);
        } else {
            config.setNotifyPosition(notify);
        }
        if (!configureInProgress) {
            mConfigCache.changed();
        }
        return this;
    }

    /**
     * Get the position notification state
     *
     * @return true if notification is enabled
     */
    public boolean hasNotifyPosition() {
        final CloudTrackerConfig config = getConfig();
        // Must stay the same condition as in setNotifyPosition, or the flag read back would not be
        // the one written.
        if (hasUsageDogOrCat() && hasActivitySupport()) {
            return config.hasNotifyLongWalk();
        } else {
            return config.hasNotifyPosition();
        }
    }

    /**
     * set the tracker usage meta data object
     *
     * @param usageMeta  the meta data object
     * @return this object
     */
    public synchronized CloudTracker setUsageMeta(final CloudTrackerUsageMeta usageMeta) {
        getConfig().setUsageMeta(usageMeta);
        return this;
    }

    /**
     * get the tracker usage meta data
     *
     * @return the tracker usage meta data
     */
    @Nonnull
    public CloudTrackerUsageMeta getTrackerUsageMeta() {
        // Stamps the current tracker name onto the returned usage meta on every call. setName must
        // return the meta for this chain to work.
        return getConfig().getUsageMeta()
            .setName(name);
    }

    /**
     * Check if the tracker is effectively configured for dog or/and cat
     *
     * @return true if dog and/or cat
     */
    public boolean hasUsageDogOrCat() {
        final CloudTrackerUsageMeta usageMeta = getTrackerUsageMeta();
        // Only an animal usage marked dog or cat counts. Other usage types are always false.
        if (usageMeta instanceof CloudTrackerUsageAnimal) {
            final CloudTrackerUsageAnimal usageAnimal = (CloudTrackerUsageAnimal)usageMeta;
            return usageAnimal.isDog()
                || usageAnimal.isCat();
        }
        return false;
    }

    /**
     * Check if the tracker is effectively configured for dog
     *
     * @return true if dog
     */
    public boolean hasUsageDog() {
        final CloudTrackerUsageMeta usageMeta = getTrackerUsageMeta();
        return usageMeta instanceof CloudTrackerUsageAnimal
            && ((CloudTrackerUsageAnimal) usageMeta).isDog();
    }

    /**
     * Check if the tracker is effectively configured for cat
     *
     * @return true if cat
     */
    public boolean hasUsageCat() {
        final CloudTrackerUsageMeta usageMeta = getTrackerUsageMeta();
        return usageMeta instanceof CloudTrackerUsageAnimal
            && ((CloudTrackerUsageAnimal) usageMeta).isCat();
    }

    /**
     * Check if the tracker is effectively configured for bike
     *
     * @return true if bike
     */
    public boolean hasUsageBike() {
        return getTrackerUsageMeta() instanceof CloudTrackerUsageBike;
    }

    /**
     * Check if the tracker is effectively configured for moto
     * @return true if moto
     */
    public boolean hasUsageMoto() {
        return getTrackerUsageMeta() instanceof CloudTrackerUsageMoto;
    }

    /**
     * Check if the tracker is effectively configured for vehicle
     *
     * @return true if vehicle
     */
    public boolean hasUsageVehicle() {
        return getTrackerUsageMeta() instanceof CloudTrackerUsageVehicle;
    }

    /**
     * Check if the tracker is effectively configured for other (fallback)
     *
     * @return true if nothing else match
     */
    public boolean hasUsageOther() {
        return getTrackerUsageMeta() instanceof CloudTrackerUsageOther;
    }

    /**
     * Check if the tracker usage is null or empty
     *
     * @return true if empty
     */
    public boolean hasUsageNullOrEmpty() {
        return getTrackerUsageMeta().hasUsageNullOrEmpty();
    }


    /**
     * Get the tracker internal status
     *
     * @return the status object
     */
    public synchronized CloudTrackerStatus getStatus() {
        return mStatusCache.get(serial);
    }

    /**
     * Get the tracker internal status cache
     *
     * @return the status cache object
     */
    CloudTrackerStatusCache getStatusCache() {
        return mStatusCache;
    }

    /**
     * Get the status live data
     *
     * @return the status live data object
     */
    public LiveData<CacheDataStatus<CloudTrackerStatus>> getStatusLiveData() {
        return mStatusCache.asLiveData();
    }

    /**
     * Get the tracker battery level
     *
     * @return the battery level
     */
    public int getBattery() {
        return getStatus().getBattery();
    }

    /**
     * Get the tracker first point timestamp
     *
     * @return the timestamp
     */
    long getPointsBeginDate() {
        return getStatus().getBeginDate();
    }

    /**
     * Check if the tracker is offline
     *
     * @return true if offline
     */
    public boolean isOffline() {
        return !isOnline();
    }

    /**
     * Check if the tracker is online
     *
     * @return true if online
     */
    public boolean isOnline() {
        return getStatus().isOnline();
    }

    /**
     * Subscription is off
     *
     * @return true if subscription is off
     */
    public boolean hasSubscriptionOff() {
        return getStatus().hasSubscriptionOff();
    }

    /**
     * Subscription is disabled
     *
     * @return true if subscription is disabled
     */
    public boolean hasSubscriptionDisabled() {
        return getStatus().hasSubscriptionDisabled();
    }

    /**
     * Subscription is expired
     *
     * @return true if subscription is expired
     */
    public boolean hasSubscriptionExpired() {
        return getStatus().hasSubscriptionExpired();
    }

    /**
     * Get the url to update subscription
     *
     * @return the url
     */
    public String getSubscriptionUrl() {
        return getStatus().getSubscriptionUrl();
    }

    /**
     * Dump object into string
     *
     * @return the formatted string
     */
    @Override
    @Nonnull
    public String toString() {
        // "this" shows the overridden hashCode, which is the serial's hash. Two instances with the
        // same serial print the same value.
        return MoreObjects.toStringHelper("Tracker")
            .add("serial", serial)
            .add("name", name)
            .add("default", isDefault)
            .add("version", version)
            .add("build", build)
            .add("id", tracker_id)
            .add("this", Integer.toHexString(hashCode()))
            .toString();
    }

    /**
     * Compare trackers by default flag then by local id
     *
     * @param that the tracker to compare against
     * @return 0 if equals
     */
    @Override
    public int compareTo(@Nonnull final CloudTracker that) {
        // Orders by the default flag, then by local id descending. It ignores the serial, which is
        // what equals() compares.
        return Comparator.compare(this, that);
    }

    @Override
    public boolean equals(final Object object) {
        if (!(object instanceof CloudTracker)) {
            return false;
        }
        final CloudTracker that = (CloudTracker)object;
        // Identity is the serial only. Name, user, default flag and local id do not take part.
        return Objects.equal(serial, that.serial);
    }

    @Override
    public int hashCode() {
        // Matches equals(): equal serials give equal hashes.
        return serial.hashCode();
    }

    /**
     * Update local tracker properties from tracker cloud data
     *
     * @param other the update cloud tracker
     * @return this instance (for chaining)
     */
    synchronized CloudTracker updateFromCloud(final CloudTracker other) {
        // Only name, build and version come from the cloud copy. Serial, user, default flag, local
        // id and all caches stay as they are.
        this.name = other.name;
        this.build = other.build;
        this.version = other.version;
        return this;
    }

    /**
      * Get the first points from the database
      * @return the point if exist else null
      */
    CloudTrackerPoint firstPointInCache() {
        return CloudTrackerPoint.first(serial);
    }

    /**
     * Get the last points from the database
     * @return the point if exist else null
     */
    CloudTrackerPoint lastPointInCache() {
        return CloudTrackerPoint.last(serial);
    }

    /**
     * Load the configs from the database
     */
    synchronized void loadConfig() {
        mConfigCache.loadFromDB(serial);
    }

    /**
     * Load the banner from the database
     */
    void loadBanner() {
        mBannerCache.loadFromDB(serial);
    }

    /**
     * Load the status from the database
     */
    synchronized void loadStatus() {
        mStatusCache.loadFromDB(serial);
    }

    /**
     * Load the activity stream time from the database, creating it 15 days back if missing
     */
    synchronized void loadActivityStreamTime() {
        // The record is created only when the database has none for this serial. An existing
        // record is reused as it stands.
        mTrackerActivityStreamTime = CloudTrackerActivityStreamTime.get(serial);
        if (mTrackerActivityStreamTime == null) {
            // A new record starts 15 days before now and is saved straight away, so the next load
            // finds it.
            final DateTime datetime = DateTime.now().minusDays(15);
            mTrackerActivityStreamTime = new CloudTrackerActivityStreamTime()
                .setTracker(serial)
                .setTimestamp(datetime.getMillis());
            mTrackerActivityStreamTime.save();
        }
    }

    /**
     * Remove all the trackers of the user
     *
     * @param userToken the user token
     */
    static void deleteAll(final String userToken) {
        // The user token is bound as a query argument, not put into the SQL text.
        CloudTracker.deleteAll(CloudTracker.class,
            String.format("%s=?", NamingHelper.toSQLNameDefault("user")), userToken);
    }

    /**
     * Get all the trackers of the user
     *
     * @param userToken the user token
     * @return the trackers
     */
    static List<CloudTracker> listAll(final String userToken) {
        // Default trackers come first, then higher local ids, the same order as Comparator.
        return CloudTracker.find(CloudTracker.class,
                String.format("%s=?", NamingHelper.toSQLNameDefault("user")),
                new String[]{userToken},
                null,
                String.format("%s DESC, %s DESC", NamingHelper.toSQLNameDefault("isDefault"),
                        NamingHelper.toSQLNameDefault("tracker_id")),
                null);
    }

    /**
     * Get from serial number
     *
     * @param token  the user token
     * @param serial the serial number of the tracker
     * @return the tracker if found
     */
    static Optional<CloudTracker> get(final String token,
                                      final String serial) {
        // Both the serial and the user must match, so the same serial under another user is not
        // found.
        List<CloudTracker> trackers = Select.from(CloudTracker.class)
            .where(Condition.prop(SERIAL_FIELD).eq(serial))
            .where(Condition.prop(USER_FIELD).eq(token))
            .list();
        // When several rows match, the first one returned by the query is used. No rows gives
        // absent, never null.
        return Optional.fromNullable(trackers.isEmpty() ? null : trackers.get(0));
    }

    /**
     * Get if the tracker supports the BLE MTU Probing
     *
     * @return always false
     */
    public boolean hasBleMtuProbingSupport() {
        return false;
    }
}
