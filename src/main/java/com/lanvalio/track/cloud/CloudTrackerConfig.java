package com.lanvalio.track.cloud;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.orm.util.NamingHelper;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CloudTrackerConfig extends SugarRecord {

    /**
     * Most board checks match these as prefixes of board_name, so a revision such as "LWT1-B"
     * still counts as LWT1.
     */
    public static final transient String BOARD_NAME_LWT1 = "LWT1";

    public static final transient String BOARD_NAME_LWT2 = "LWT2";

    public static final transient String BOARD_NAME_LWT3 = "LWT3";

    public static final transient String BOARD_NAME_SCT2 = "SCT2";

    public @interface BoardName {
    }

    //region Modes

    private static final transient String EXTENDED_MODE_SERIAL_FMT = "%s.current";

    /**
     * Most modes have both a legacy name and a numeric code, and either form can sit in mode; the
     * setters always write the code form, while lost, vehicle and the "235" entry exist only as
     * codes.
     */
    public static final transient String MODE_DAILY = "normal";

    public static final transient String MODE_DAILY_INTEGER = "1";

    public static final transient String MODE_DAILY_PET = "petnormal";

    public static final transient String MODE_DAILY_PET_INTEGER = "21";

    public static final transient String MODE_CHILD = "child";

    public static final transient String MODE_CHILD_INTEGER = "3";

    public static final transient String MODE_CHILD_PET = "petchild";

    public static final transient String MODE_CHILD_PET_INTEGER = "23";

    public static final transient String MODE_INTENSE = "intense";

    public static final transient String MODE_INTENSE_INTEGER = "2";

    public static final transient String MODE_INTENSE_PET = "petintense";

    public static final transient String MODE_INTENSE_PET_INTEGER = "22";

    public static final transient String MODE_KEEP_ALIVE = "angel";

    public static final transient String MODE_KEEP_ALIVE_INTEGER = "4";

    public static final transient String MODE_AIRPLANE = "plane";

    public static final transient String MODE_AIRPLANE_INTEGER = "6";

    public static final transient String MODE_LOST_INTEGER = "7";

    public static final transient String MODE_LOST_PET_INTEGER = "27";

    public static final transient String MODE_LOST_PET_DEBUG_INTEGER = "24";

    public static final transient String MODE_VEHICLE_S1_INTEGER = "8";

    public static final transient String MODE_VEHICLE_S2_INTEGER = "9";

    public static final transient String MODE_VEHICLE_S3_INTEGER = "10";

    public static final transient String MODE_LWT3_INTEGER = "235";

    /**
     * Numeric codes only; membership in this list separates code-based configs from legacy named
     * ones in hasTrackerModeV1.
     */
    private static final transient List<String> mTrackingModesV2 = new ImmutableList.Builder<String>()
        .add(MODE_DAILY_INTEGER)
        .add(MODE_DAILY_PET_INTEGER)
        .add(MODE_CHILD_INTEGER)
        .add(MODE_CHILD_PET_INTEGER)
        .add(MODE_INTENSE_INTEGER)
        .add(MODE_INTENSE_PET_INTEGER)
        .add(MODE_KEEP_ALIVE_INTEGER)
        .add(MODE_AIRPLANE_INTEGER)
        .add(MODE_VEHICLE_S1_INTEGER)
        .add(MODE_VEHICLE_S2_INTEGER)
        .add(MODE_VEHICLE_S3_INTEGER)
        .add(MODE_LOST_INTEGER)
        .add(MODE_LOST_PET_INTEGER)
        .add(MODE_LOST_PET_DEBUG_INTEGER)
        .add(MODE_LWT3_INTEGER)
        .build();

    /**
     * Names plus every code; isInCustomMode treats any mode string outside this list, for example
     * "5", as custom.
     */
    private static final transient List<String> mTrackingModes = new ImmutableList.Builder<String>()
        .add(MODE_DAILY)
        .add(MODE_DAILY_PET)
        .add(MODE_CHILD)
        .add(MODE_CHILD_PET)
        .add(MODE_INTENSE)
        .add(MODE_INTENSE_PET)
        .add(MODE_KEEP_ALIVE)
        .add(MODE_AIRPLANE)
        .addAll(mTrackingModesV2)
        .build();

    //endregion

    private final transient CloudTrackerModes mModes = new CloudTrackerModes();

    /**
     * Attached by get() or updateMode(), and null when no extended row exists. While non-null it
     * overrides mode in getTrackingMode, hasTrackingMode, hasModePeriod and getLocationPeriod.
     * Gson leaves transient fields out of JSON.
     */
    private transient CloudTrackerMode mModeExtended = null;

    //region ORM mapping

    private static final transient String SERIAL_FIELD = NamingHelper.toSQLNameDefault("tracker_serial");

    private int icon = 0;
    /**
     * Defaults to the daily code, so a freshly created config reads as daily mode.
     */
    private String mode = CloudTrackerConfig.MODE_DAILY_INTEGER;
    /**
     * Gson maps the JSON key "requested_mode" here; a non-empty value is a change not yet applied,
     * and getMode returns it in place of mode.
     */
    @SerializedName("requested_mode")
    private String mode_requested = null;
    private int color = 1;
    @SerializedName("image")
    private String imageUri = null;
    private String network = "lora";
    private String network_region = "EU";
    private String board_name = null;
    private String tracker_serial = null;
    private boolean notify_position = false;
    private boolean notify_long_walk = false;
    /**
     * JSON key "off"; isInDisableMode also reports disabled for mode "5" even when this flag is
     * false.
     */
    @SerializedName("off")
    private boolean tracking_disabled = false;

    @SerializedName("type")
    private String usage_type = null;
    private String usage = null;
    @SerializedName("breed")
    private String usage_breed = null;
    @SerializedName("weight")
    private float usage_weight = 0;
    @SerializedName("birthday")
    private String usage_birthday = null;
    private String firmware_path;

    //endregion

    //region Tracker Hardware Revision

    synchronized CloudTrackerConfig setHwRevision(final String revision) {
        board_name = revision;
        return this;
    }

    String getHwRevision() {
        return this.board_name;
    }

    /**
     * Null-safe prefix match: "LWT1x" gives true, null gives false.
     */
    static boolean isLWT1(final String hw) {
        return hw != null && hw.startsWith(BOARD_NAME_LWT1);
    }

    @SuppressWarnings("WeakerAccess")
    boolean isLWT1() {
        return board_name != null && !board_name.isEmpty() && board_name.startsWith(BOARD_NAME_LWT1);
    }

    static boolean isLWT2(final String hw) {
        return hw != null && hw.startsWith(BOARD_NAME_LWT2);
    }

    @SuppressWarnings("WeakerAccess")
    boolean isLWT2() {
        return board_name != null && !board_name.isEmpty() && board_name.startsWith(BOARD_NAME_LWT2);
    }

    @SuppressWarnings("WeakerAccess")
    boolean isLWT3() {
        return board_name != null && !board_name.isEmpty() && board_name.startsWith(BOARD_NAME_LWT3);
    }

    @SuppressWarnings("WeakerAccess")
    static boolean isLWT3(final String hw) {
        // Exact match only, unlike the instance isLWT3(), which accepts any board name beginning
        // with "LWT3".
        return BOARD_NAME_LWT3.equals(hw);
    }

    static boolean isSCT2(final String hw) {
        return hw != null && hw.startsWith(BOARD_NAME_SCT2);
    }

    @SuppressWarnings("WeakerAccess")
    boolean isSCT2() {
        return board_name != null && !board_name.isEmpty() && board_name.startsWith(BOARD_NAME_SCT2);
    }

    /**
     * Matches "SCT2" anywhere in the string, so a name like "X-SCT2" passes here but not isSCT2.
     */
    static boolean containsSCT2(final String hw) {
        return hw != null && hw.contains(BOARD_NAME_SCT2);
    }

    //endregion

    //region Usage Meta

    synchronized CloudTrackerConfig setUsage(final String value) {
        usage = value;
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    String getUsage() {
        return usage;
    }

    private boolean hasUsageDog() {
        // Case-sensitive comparison; "Dog" does not count.
        return "dog".equals(usage);
    }

    private boolean hasUsageCat() {
        return "cat".equals(usage);
    }

    boolean hasUsageCatOrDog() {
        return hasUsageCat() || hasUsageDog();
    }

    synchronized CloudTrackerConfig setUsageBreed(final String value) {
        usage_breed = value;
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    String getUsageBreed() {
        return usage_breed;
    }

    synchronized CloudTrackerConfig setUsageBirthday(final String value) {
        usage_birthday = value;
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    String getUsageBirthday() {
        return usage_birthday;
    }

    synchronized CloudTrackerConfig setUsageWeight(final float value) {
        usage_weight = value;
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    float getUsageWeight() {
        return usage_weight;
    }

    synchronized CloudTrackerConfig setUsageType(final String value) {
        usage_type = value;
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    String getUsageType() {
        return usage_type;
    }

    /**
     * Copies only the fields that the given subtype carries and leaves the rest untouched.
     * Switching from an animal to a vehicle therefore keeps the old breed and weight. A null
     * argument changes nothing, while any non-null meta supplies the icon.
     */
    synchronized CloudTrackerConfig setUsageMeta(final CloudTrackerUsageMeta usage) {
        if (usage != null) {
            this.icon = usage.getIconID();
        }
        if (usage instanceof CloudTrackerUsageAnimal) {
            final CloudTrackerUsageAnimal meta = (CloudTrackerUsageAnimal) usage;
            this.usage = meta.getUsage();
            this.usage_breed = meta.getBreed();
            this.usage_weight = meta.getWeight();
            this.usage_birthday = meta.getBirthDay();
        } else if (usage instanceof CloudTrackerUsageBeing) {
            final CloudTrackerUsageBeing meta = (CloudTrackerUsageBeing) usage;
            this.usage = meta.getUsage();
            this.usage_birthday = meta.getBirthDay();
        } else if (usage instanceof CloudTrackerUsageVehicle) {
            final CloudTrackerUsageVehicle meta = (CloudTrackerUsageVehicle) usage;
            this.usage = meta.getUsage();
            this.usage_type = meta.getType();
        } else if (usage != null) {
            // Any other non-null meta type contributes only its usage string.
            this.usage = usage.getUsage();
        }
        return this;
    }

    @Nonnull
    CloudTrackerUsageMeta getUsageMeta() {
        // Null usage becomes "" because a switch on a null String throws; "" then falls through to
        // the plain meta.
        String usage = this.usage == null ? "" : this.usage;
        final CloudTrackerUsageMeta meta;
        switch (usage) {
            case "bike":
                meta = new CloudTrackerUsageBike();
                break;
            case "moto":
                meta = new CloudTrackerUsageMoto();
                break;
            case "other":
                meta = new CloudTrackerUsageOther();
                break;
            // For example, usage "vehicle" with usage_type "car" yields a vehicle meta carrying
            // that type.
            case "vehicle":
                meta = new CloudTrackerUsageVehicle().setType(this.usage_type);
                break;
            case "child":
            case "person":
                meta = new CloudTrackerUsageBeing(this.usage)
                    .setBirthDay(this.usage_birthday);
                break;
            // All three rebuild an animal meta from the stored weight, breed and birthday.
            case "pet":
            case "cat":
            case "dog":
                meta = new CloudTrackerUsageAnimal(this.usage)
                    .setWeight(this.usage_weight)
                    .setBreed(this.usage_breed)
                    .setBirthDay(this.usage_birthday);
                break;
            case "":
            default:
                // Unknown usages such as "boat" still produce a meta holding the raw string, or
                // null when usage was null.
                meta = new CloudTrackerUsageMeta(this.usage);
                break;
        }
        // The icon is applied after the switch so that every branch carries it.
        meta.setIconID(this.icon);
        return meta;
    }

    @SuppressWarnings("WeakerAccess")
    String getFirmwareUrl() {
        return firmware_path;
    }

    //endregion

    //region Tracking Mode

    @SuppressWarnings("WeakerAccess")
    String getMode() {
        // A pending request wins over the applied mode. getTrackingMode and most is*Mode checks
        // read mode only, so they report the applied state instead.
        if (mode_requested != null && !mode_requested.isEmpty()) {
            return mode_requested;
        }
        return mode;
    }

    /**
     * Takes the extended mode first; otherwise uses whatever mModes.firstMatchingValue finds for
     * the plain mode string, which may be absent.
     */
    Optional<CloudTrackerMode> getTrackingMode() {
        return mModeExtended != null
            ? Optional.of(mModeExtended)
            : mModes.firstMatchingValue(this.mode);
    }

    @SuppressWarnings("WeakerAccess")
    CloudTrackerModes getModes() {
        return mModes;
    }

    //region Extended Mode

    synchronized CloudTrackerConfig setExtendedMode(final CloudTrackerMode mode) {
        this.mModeExtended = mode;
        return this;
    }

    CloudTrackerMode getExtendedMode() {
        return this.mModeExtended;
    }

    /**
     * With no extended mode this compares null with params, so it is true only when params is also
     * null.
     */
    boolean hasModeParams(final String params) {
        return Objects.equal(
            mModeExtended == null ? null : mModeExtended.getParams(),
            params);
    }

    /**
     * Without an extended mode, params is ignored and only the decimal form is compared: value 3
     * matches mode "3" but not the legacy "child".
     */
    boolean hasTrackingMode(final int value, final String params) {
        return mModeExtended != null
            ? mModeExtended.hasValueAndParams(value, params)
            : String.valueOf(value).equals(mode);
    }

    boolean hasTrackingMode(final CloudTrackerMode mode) {
        return mModeExtended != null
            ? mModeExtended.equals(mode)
            : String.valueOf(mode.getValue()).equals(this.mode);
    }

    boolean hasModePeriod(final int period) {
        if (mModeExtended != null) {
            return mModeExtended.hasLocationPeriod(period);
        }
        int modeValue;
        try {
            // A legacy name such as "normal" fails to parse and falls back to 9999. The final
            // comparison then sets a numeric string against "normal", so the result is false.
            modeValue = Integer.parseInt(mode);
        } catch (Throwable ignored) {
            modeValue = 9999;
        }
        final Optional<CloudTrackerMode> result = mModes.firstMatchingPeriodAndValue(period, modeValue);
        if (!result.isPresent()) {
            return false;
        }
        // The matched entry must also carry exactly the stored string: mode "01" parses to 1, but
        // "1" does not equal "01", so the result is false.
        return String.valueOf(result.get().getValue()).equals(mode);
    }

    /**
     * Only an extended mode holds a settable period; without one this call does nothing.
     */
    CloudTrackerConfig setLocationPeriod(final int value) {
        if (mModeExtended != null) {
            mModeExtended.setLocationPeriod(value);
        }
        return this;
    }

    int getLocationPeriod() {
        if (mModeExtended != null) {
            return mModeExtended.getLocationPeriod();
        }
        final Optional<CloudTrackerMode> mode = mModes.firstMatchingValue(this.mode);
        // 9999 is returned when no entry in mModes matches the plain mode.
        return mode.isPresent() ? mode.get().getLocationPeriod() : 9999;
    }

    //endregion

    //region Tracker Mode

    boolean hasNoTrackingModeRequestPending() {
        return mode_requested == null || mode_requested.isEmpty();
    }

    //region Disable Mode

    synchronized CloudTrackerConfig setDisableMode(boolean disable) {
        // The flag is stored first; the plain mode then becomes the off or preferred entry from
        // mModes, if one exists. The extended mode is replaced only when one is already attached,
        // so configs without one keep it null.
        this.tracking_disabled = disable;
        final Optional<CloudTrackerMode> mode = disable
            ? mModes.getOff() : mModes.getPreferred();
        if (mode.isPresent()) {
            final CloudTrackerMode value = mode.get();
            this.mode = String.valueOf(value.getValue());
            if (this.mModeExtended != null) {
                this.mModeExtended = value;
            }
        }
        return this;
    }

    boolean isInDisableMode() {
        // Either the flag or the stored code "5" counts, so a config holding that code reads as
        // disabled even with the flag false.
        return tracking_disabled || "5".equals(mode);
    }

    //endregion

    //region Custom Mode

    synchronized CloudTrackerConfig setCustomMode(final String mode) {
        // Stores the string as given; isInCustomMode is true for it unless it equals a known name
        // or code.
        this.mode = mode;
        return this;
    }

    boolean isInCustomMode() {
        // Membership covers names and codes, so "normal" and "1" are both non-custom, while "5"
        // and null are custom.
        return !mTrackingModes.contains(mode);
    }

    //endregion

    //region Daily Mode

    synchronized CloudTrackerConfig setDailyMode() {
        this.mode = MODE_DAILY_INTEGER;
        return this;
    }

    synchronized CloudTrackerConfig setDailyPetMode() {
        this.mode = MODE_DAILY_PET_INTEGER;
        return this;
    }

    boolean isDailyMode() {
        // Accepts both forms because a config not yet passed through migrateMode may still hold
        // names.
        return MODE_DAILY.equals(mode) || MODE_DAILY_PET.equals(mode)
            || MODE_DAILY_INTEGER.equals(mode) || MODE_DAILY_PET_INTEGER.equals(mode);
    }

    //endregion

    //region Child Mode

    synchronized CloudTrackerConfig setChildMode() {
        this.mode = MODE_CHILD_INTEGER;
        return this;
    }

    synchronized CloudTrackerConfig setChildPetMode() {
        this.mode = MODE_CHILD_PET_INTEGER;
        return this;
    }

    boolean isChildMode() {
        return MODE_CHILD.equals(mode) || MODE_CHILD_PET.equals(mode)
            || MODE_CHILD_INTEGER.equals(mode) || MODE_CHILD_PET_INTEGER.equals(mode);
    }

    //endregion

    //region Intense Mode

    synchronized CloudTrackerConfig setIntenseMode() {
        this.mode = MODE_INTENSE_INTEGER;
        return this;
    }

    synchronized CloudTrackerConfig setIntensePetMode() {
        this.mode = MODE_INTENSE_PET_INTEGER;
        return this;
    }

    boolean isIntenseMode() {
        return MODE_INTENSE.equals(mode) || MODE_INTENSE_PET.equals(mode)
            || MODE_INTENSE_INTEGER.equals(mode) || MODE_INTENSE_PET_INTEGER.equals(mode);
    }

    //endregion

    //region Keep Alive Mode

    synchronized CloudTrackerConfig setKeepAliveMode() {
        this.mode = MODE_KEEP_ALIVE_INTEGER;
        return this;
    }

    boolean isKeepAliveMode() {
        return MODE_KEEP_ALIVE.equals(mode) || MODE_KEEP_ALIVE_INTEGER.equals(mode);
    }

    //endregion

    //region Airplane Mode

    synchronized CloudTrackerConfig setAirplaneMode() {
        this.mode = MODE_AIRPLANE_INTEGER;
        return this;
    }

    boolean isAirplaneMode() {
        return MODE_AIRPLANE.equals(mode) || MODE_AIRPLANE_INTEGER.equals(mode);
    }

    //endregion

    //region Lost Mode

    synchronized CloudTrackerConfig setInLostMode() {
        this.mode = MODE_LOST_INTEGER;
        return this;
    }

    synchronized CloudTrackerConfig setInLostPetMode() {
        this.mode = MODE_LOST_PET_INTEGER;
        return this;
    }

    boolean isInLostMode() {
        // A pending lost-mode request also counts here, unlike in the other is*Mode checks.
        return MODE_LOST_INTEGER.equals(this.mode) || MODE_LOST_PET_INTEGER.equals(this.mode)
            || MODE_LOST_INTEGER.equals(this.mode_requested) || MODE_LOST_PET_INTEGER.equals(this.mode_requested);
    }

    boolean hasLostModeAutomatic() {
        // Tied to the board: only board names starting with "LWT3" report automatic lost mode.
        return isLWT3();
    }

    //endregion

    //region Vehicle Mode

    synchronized CloudTrackerConfig setVehicleStateMode1() {
        this.mode = MODE_VEHICLE_S1_INTEGER;
        return this;
    }

    boolean isVehicleStateMode1() {
        return MODE_VEHICLE_S1_INTEGER.equals(this.mode);
    }

    synchronized CloudTrackerConfig setVehicleStateMode2() {
        this.mode = MODE_VEHICLE_S2_INTEGER;
        return this;
    }

    boolean isVehicleStateMode2() {
        return MODE_VEHICLE_S2_INTEGER.equals(this.mode);
    }

    synchronized CloudTrackerConfig setVehicleStateMode3() {
        this.mode = MODE_VEHICLE_S3_INTEGER;
        return this;
    }

    boolean isVehicleStateMode3() {
        return MODE_VEHICLE_S3_INTEGER.equals(this.mode);
    }

    synchronized CloudTrackerConfig setTrackingModeExtendedVehicleAlarm(final boolean value) {
        // Calls straight into the extended mode, so the caller must have one attached first.
        mModeExtended.setAlarm(value);
        return this;
    }

    synchronized CloudTrackerConfig setTrackingModeExtendedVehicleSmartAlarm(final boolean value) {
        mModeExtended.setSmartAlarm(value);
        return this;
    }

    boolean isInSmartMode() {
        return mModeExtended != null
            && mModeExtended.hasSmartAlarm();
    }

    boolean isVehicleStateMode() {
        // True for the three vehicle codes, or for an attached extended mode with its alarm on,
        // whatever its code.
        return MODE_VEHICLE_S1_INTEGER.equals(this.mode)
            || MODE_VEHICLE_S2_INTEGER.equals(this.mode)
            || MODE_VEHICLE_S3_INTEGER.equals(this.mode)
            || (mModeExtended != null && mModeExtended.hasAlarm());
    }

    //endregion

    //region LWT3 Mode

    boolean hasTrackerModeV1() {
        // True for any mode outside the code list, including legacy names like "normal", unknown
        // codes and null.
        return !mTrackingModesV2.contains(mode);
    }

    //endregion

    //region Other modes

    boolean hasPetMode() {
        // Covers the pet names and codes, plus the keep-alive code and both lost pet codes.
        return MODE_DAILY_PET.equals(mode) || MODE_DAILY_PET_INTEGER.equals(mode)
            || MODE_CHILD_PET.equals(mode) || MODE_CHILD_PET_INTEGER.equals(mode)
            || MODE_INTENSE_PET.equals(mode) || MODE_INTENSE_PET_INTEGER.equals(mode)
            || MODE_KEEP_ALIVE_INTEGER.equals(mode)
            || MODE_LOST_PET_INTEGER.equals(mode) || MODE_LOST_PET_DEBUG_INTEGER.equals(mode);
    }

    //endregion

    //endregion

    //region Tracking Mode Extended

    synchronized CloudTrackerConfig migrateMode() {
        // Rewrites each legacy name to its code; codes and unknown strings are left as they are.
        // The switch requires mode to be non-null.
        switch (mode) {
            case MODE_DAILY:
                this.mode = MODE_DAILY_INTEGER;
                break;
            case MODE_DAILY_PET:
                this.mode = MODE_DAILY_PET_INTEGER;
                break;
            case MODE_CHILD:
                this.mode = MODE_CHILD_INTEGER;
                break;
            case MODE_CHILD_PET:
                this.mode = MODE_CHILD_PET_INTEGER;
                break;
            case MODE_INTENSE:
                this.mode = MODE_INTENSE_INTEGER;
                break;
            case MODE_INTENSE_PET:
                this.mode = MODE_INTENSE_PET_INTEGER;
                break;
            case MODE_KEEP_ALIVE:
                this.mode = MODE_KEEP_ALIVE_INTEGER;
                break;
            case MODE_AIRPLANE:
                this.mode = MODE_AIRPLANE_INTEGER;
                break;
        }
        return this;
    }

    /**
     * The mode is keyed to "<serial>.current" and old rows under that key are deleted before it is
     * saved, so a later get(serial) looks it up under the same key. this.mode then mirrors its
     * value, so checks that read the plain mode agree with it.
     */
    synchronized void updateMode(final CloudTrackerMode mode) {
        final String serial = getExtendedModeSerial(tracker_serial);
        mode.setTracker(serial);
        CloudTrackerMode.deleteAll(serial);
        mode.save();
        this.mode = String.valueOf(mode.getValue());
        this.mModeExtended = mode;
    }

    /**
     * Extended modes are only available on LWT3 boards.
     */
    @SuppressWarnings("WeakerAccess")
    boolean hasModeExtended() {
        return isLWT3();
    }

    //endregion

    //endregion

    //region Notifications

    synchronized CloudTrackerConfig setNotifyPosition(final boolean notify) {
        notify_position = notify;
        return this;
    }

    boolean hasNotifyPosition() {
        return notify_position;
    }

    synchronized CloudTrackerConfig setNotifyLongWalk(final boolean notify) {
        notify_long_walk = notify;
        return this;
    }

    boolean hasNotifyLongWalk() {
        return notify_long_walk;
    }

    //endregion

    //region Tracker

    synchronized CloudTrackerConfig setTracker(final String serial) {
        this.tracker_serial = serial;
        return this;
    }

    String getTrackerSerial() {
        return this.tracker_serial;
    }

    CloudTrackerConfig setIcon(final int icon) {
        this.icon = icon;
        return this;
    }

    int getIcon() {
        return this.icon;
    }

    String getImageUri() {
        return this.imageUri;
    }

    //endregion

    //region Network

    synchronized CloudTrackerConfig setNetwork(final String network, final String region) {
        this.network = network;
        this.network_region = region;
        return this;
    }

    String getNetwork() {
        return this.network;
    }

    boolean isOnSigfox() {
        // Exact, case-sensitive match; the default network is "lora".
        return "sigfox".equals(this.network);
    }

    //endregion

    synchronized CloudTrackerConfig updateFrom(final CloudTrackerConfig config) {
        // Copies every persisted setting except tracker_serial, plus the row id and the attached
        // extended mode. The target therefore keeps its identity and mode when merged from a
        // server response.
        icon = config.icon;
        mode = config.mode;
        mode_requested = config.mode_requested;
        color = config.color;
        network = config.network;
        imageUri = config.imageUri;
        board_name = config.board_name;
        firmware_path = config.firmware_path;
        network_region = config.network_region;
        notify_position = config.notify_position;
        notify_long_walk = config.notify_long_walk;
        tracking_disabled = config.tracking_disabled;
        usage = config.usage;
        usage_breed = config.usage_breed;
        usage_birthday = config.usage_birthday;
        usage_weight = config.usage_weight;
        usage_type = config.usage_type;
        return this;
    }

    /**
     * Update config from tracker
     * Usage details other than the usage itself are kept as they are.
     *
     * @param config Cloud Tracker Config received from tracker
     * @return This Cloud Tracker Config Reference
     */
    synchronized CloudTrackerConfig updateFromTracker(final CloudTrackerConfig config) {
        // As in updateFrom, this instance keeps its serial, row id and extended mode.
        icon = config.icon;
        mode = config.mode;
        mode_requested = config.mode_requested;
        color = config.color;
        network = config.network;
        imageUri = config.imageUri;
        board_name = config.board_name;
        firmware_path = config.firmware_path;
        network_region = config.network_region;
        notify_position = config.notify_position;
        notify_long_walk = config.notify_long_walk;
        tracking_disabled = config.tracking_disabled;
        usage = config.usage;
        return this;
    }

    @Override
    @Nonnull
    public String toString() {
        // Reports isInDisableMode() and isInSmartMode() rather than raw fields, so "disabled" is
        // also true for mode "5".
        return MoreObjects.toStringHelper(this)
            .add("hw", board_name)
            .add("usage", usage)
            .add("disabled", isInDisableMode())
            .add("mode", mode)
            .add("smartAlarm", isInSmartMode())
            .add("mode_requested", mode_requested)
            .add("modes", mModes)
            .add("icon", icon)
            .add("position_notify", notify_position)
            .add("serial", tracker_serial)
            .add("network", network)
            .add("region", network_region)
            .toString();
    }

    private static String getExtendedModeSerial(final String serial) {
        // String.format turns "ABC" into "ABC.current" and a null serial into "null.current".
        return String.format(CloudTrackerConfig.EXTENDED_MODE_SERIAL_FMT, serial);
    }

    //region ORM database

    static void deleteAll() {
        // Removes every stored config row for all trackers.
        deleteAll(CloudTrackerConfig.class);
    }

    static void delete(final String serial) {
        // Deletes rows whose serial column equals the given value, passed as a bound argument.
        deleteAll(CloudTrackerConfig.class, String.format("%s=?", SERIAL_FIELD), serial);
    }

    @Nullable
    static CloudTrackerConfig get(final String serial) {
        final List<CloudTrackerConfig> configs = Select
            .from(CloudTrackerConfig.class)
            .where(Condition.prop(SERIAL_FIELD).eq(serial))
            .list();

        // Only the first matching row is used if several exist.
        CloudTrackerConfig config = configs.isEmpty() ? null : configs.get(0);
        if (config != null) {
            // The extended mode is looked up under "<serial>.current". When found, mode is
            // overwritten with its value so both views agree; when not, mModeExtended ends up
            // null.
            final CloudTrackerMode mode = CloudTrackerMode.get(getExtendedModeSerial(serial));
            config.mModeExtended = mode;
            if (mode != null) {
                config.mode = String.valueOf(mode.getValue());
            }
        }
        return config;
    }

    //endregion
}
