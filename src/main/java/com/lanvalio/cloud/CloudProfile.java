package com.lanvalio.cloud;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.orm.SugarRecord;
import com.orm.util.NamingHelper;

import java.util.List;

/**
 * A user's profile.
 */
public class CloudProfile extends SugarRecord {

    /**
     * -1 means no server id; isInvalid tests exactly this value.
     */
    private long profile_id = -1;
    private String type;
    private String user;
    /**
     * -1 means no device. Registration stores the server's id and unregistration resets it to -1.
     */
    private long device_id = -1;
    private long avatar_id;
    private long color_id;
    private String name;
    private boolean isDefault = false;
    /**
     * Server-side device count. hasDevice depends on this, not on device_id.
     */
    private long devices = 0;
    private String sip_username;
    private String sip_displayname;
    /**
     * Milliseconds since 1/1/1970 as set by the Gson adapter; 0 when the server gave none or it
     * could not be parsed.
     */
    private long last_login;

    public long getProfileId() {
        return profile_id;
    }

    public long getAvatarId() {
        return avatar_id;
    }

    public void setAvatarId(long avatar_id) {
        this.avatar_id = avatar_id;
    }

    public long getColorId() {
        return color_id;
    }

    public void setColorId(long color_id) {
        this.color_id = color_id;
    }

    /**
     * Returns the device Id associated with this profile or -1 if it is not associated
     */
    public long getDeviceId() {
        return device_id;
    }

    public CloudProfile setDeviceId(long device_id) {
        this.device_id = device_id;
        return this;
    }

    public long getDevicesCount() {
        return devices;
    }

    /**
     * Based on the server's count, so this can be true while device_id is still -1.
     */
    public boolean hasDevice() {
        return (devices > 0);
    }

    /**
     * Checks if the profile has valid data in it.
     *
     * @return true if the data is invalid, false otherwise
     */
    public boolean isInvalid() {
        // Only the exact value -1 is invalid; an id such as -2 passes.
        return profile_id == -1;
    }

    public String getType() {
        return type;
    }

    public CloudProfile setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * Checks if this {@link com.lanvalio.cloud.CloudProfile} object is of type {@code otherType}.
     *
     * @param otherType test if this profile is of type type
     * @return true if this profile is of type {@code type}, false otherwise.
     */
    public boolean isOfType(String otherType) {
        // A null type never matches, even when otherType is null.
        return type != null && type.equals(otherType);
    }

    public String getName() {
        return name;
    }

    public CloudProfile setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Gets the user this profile belongs to.
     *
     * @return the profile username
     */
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Gets the SIP username associated with this profile.
     *
     * @return the SIP username
     */
    public String getSIPUserName() {
        return sip_username;
    }

    public CloudProfile setSIPUsername(String sip_username) {
        this.sip_username = sip_username;
        return this;
    }

    /**
     * Gets the SIP display name associated with this profile
     *
     * @return the SIP display name
     */
    public String getSIPDisplayName() {
        return sip_displayname;
    }

    public CloudProfile setSIPDisplayName(String sip_displayname) {
        this.sip_displayname = sip_displayname;
        return this;
    }

    /**
     * Returns true if the default profile
     *
     * @return true if this is the default profile.
     */
    public boolean isDefault() {
        return isDefault;
    }

    public CloudProfile setDefault(boolean isDefault) {
        this.isDefault = isDefault;
        return this;
    }

    public long getLastLogin() {
        return last_login;
    }

    @Override
    public String toString() {
        // user, device id and SIP username are left out of the string.
        return MoreObjects.toStringHelper(this)
                .add("ProfileID", profile_id)
                .add("Name", name)
                .add("SIPDisplayName", sip_displayname)
                .add("isDefault", isDefault)
                .add("Type", type)
                .add("Devices", devices)
                .toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CloudProfile))
            return false;
        final CloudProfile other = (CloudProfile) obj;
        // Only profile_id is compared, so name, user and device differences are ignored. Two
        // unsaved profiles (both -1) are equal.
        return this.profile_id == other.profile_id;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field as equals, keeping the two consistent.
        return Objects.hashCode(profile_id);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    //
    //         DB related methods
    //
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * Get the total number of CloudProfile objects records available in the DB.
     *
     * @return the cloud profile count
     */
    static public long count() {
        // Counts rows for all users.
        return SugarRecord.count(CloudProfile.class);
    }

    /**
     * Delete all records from the DB
     */
    static public void deleteAll() {
        // Removes every user's profiles; deleteAll(user) limits it to one user.
        SugarRecord.deleteAll(CloudProfile.class);
    }

    /**
     * Deletes all records related to a specific user.
     *
     * @param user delete all records related to this user
     */
    static public void deleteAll(String user) {
        SugarRecord.deleteAll(CloudProfile.class, "user=?", user);
    }

    /**
     * Finds all the profile of a given user.
     *
     * @param user the user looking for profiles.
     * @return list of the user profiles (empty is there is no profiles)
     */
    static public List<CloudProfile> listAll(String user) {
        // Sorted by profile_id ascending; empty list when the user has none.
        return SugarRecord.find(CloudProfile.class,
                "user=?",
                new String[]{user},
                null,
                String.format("%s ASC", NamingHelper.toSQLNameDefault("profile_id")),
                null);
    }

    /**
     * Finds the saved CloudProfile for a given username and profile id.
     *
     * @param user      username to whom belong the profile requested
     * @param profileId user specific profile id.
     * @return the CloudProfile corresponding if present in database, null otherwise.
     */
    static public CloudProfile get(String user, long profileId) {
        // When several rows match, the first one returned is used; null when none match.
        List<CloudProfile> ret = SugarRecord.find(CloudProfile.class,
                String.format("%s=? and %s=?",
                        NamingHelper.toSQLNameDefault("user"),
                        NamingHelper.toSQLNameDefault("profile_id")),
                new String[]{user, String.valueOf(profileId)});
        return ret.isEmpty() ? null : ret.get(0);
    }

    /**
     * Finds the saved CloudProfile given a profile ID.
     *
     * @param profileId profile id.
     * @return the CloudProfile corresponding if present in database, null otherwise.
     */
    static public CloudProfile get(long profileId) {
        // Not filtered by user. When several users share the id, whichever row comes first is
        // returned.
        List<CloudProfile> ret = SugarRecord.find(CloudProfile.class,
                String.format("%s=?", NamingHelper.toSQLNameDefault("profile_id")),
                new String[]{String.valueOf(profileId)});
        return ret.isEmpty() ? null : ret.get(0);
    }

    /**
     * Finds the saved CloudProfile given a profile ID and a device ID
     *
     * @param profileId profile id
     * @param deviceId  profile device id
     * @return the CloudProfile corresponding if present in database, null otherwise.
     */
    static public CloudProfile get(long profileId, long deviceId) {
        // Both ids must match, so a profile without a device is found only by passing -1.
        List<CloudProfile> ret = SugarRecord.find(CloudProfile.class,
                String.format("%s=? and %s=?",
                        NamingHelper.toSQLNameDefault("profile_id"),
                        NamingHelper.toSQLNameDefault("device_id")),
                new String[]{String.valueOf(profileId), String.valueOf(deviceId)});
        return ret.isEmpty() ? null : ret.get(0);
    }

}
