package com.lanvalio.cloud;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.ManagedListMultimap;
import com.lanvalio.appkit.NetworkController;

import java.util.List;

/**
 * Provide the profiles cache.
 */
public class CloudProfiles extends ManagedListMultimap<String, CloudProfile> {

    private static final String DTAG = "CloudProfiles";

    private final CloudSettings mCloudSettings;
    private final CloudProfileEventDispatcher mEventDispatcher;
    private final NetworkController mNetworkController;
    private CloudProfile mDefaultProfile = null;
    private CloudDevice mDefaultDevice = null;
    /**
     * Every cached profile lives under the "all" key. Mutators change this list,
     * getProfileByDeviceId reads it, and the other lookups walk mMultimap.values().
     */
    private final List<CloudProfile> mAllProfiles = this.get("all");

    CloudProfiles(CloudProfileEventDispatcher eventDispatcher, CloudSettings cloudSettings,
                  NetworkController networkController) {
        mCloudSettings = cloudSettings;
        mEventDispatcher = eventDispatcher;
        mNetworkController = networkController;
    }

    private boolean readyForCloudReq() {
        return (mNetworkController.networkAvailable() &&
                mCloudSettings.haveCloudCredentials());
    }

    /**
     * Sets the profiles cache.
     *
     * @param profiles the list of profiles to cache
     * @return the caching instance
     */
    protected synchronized CloudProfiles setProfiles(List<CloudProfile> profiles) {
        // The default is cleared before the refill, so a list with no flagged profile leaves no
        // default. No default-changed event is posted here.
        mDefaultProfile = null;

        clear();
        mAllProfiles.addAll(profiles);
        // If several profiles are flagged default, the last one in list order wins.
        for (final CloudProfile profile : mAllProfiles) {
            if (profile.isDefault()) {
                mDefaultProfile = profile;
            }
        }

        if (mDefaultProfile == null) {
            return this;
        }

        Log.i(DTAG, "Default " + mDefaultProfile);

        // Make the default profile the first one...
        mAllProfiles.remove(mDefaultProfile);
        // The default is moved to index 0, so callers can rely on it being first in the list.
        mAllProfiles.add(0, mDefaultProfile);
        return this;
    }


    /**
     * Updates the cache when a profile is deleted remote.
     *
     * @param profile the deleted one
     * @return the caching instance
     */
    protected synchronized CloudProfiles onProfileDeleted(CloudProfile profile) {
        // Removal matches by equals. A profile that is not cached is also left in the local db.
        if (!mAllProfiles.remove(profile)) {
            // That wasn't cached I guess...
            return this;
        }

        // Make sure we remove local db copy of it...
        profile.delete();

        // resetDefaultProfile posts a null default-changed event, so listeners learn the default
        // is gone.
        if (profile.equals(mDefaultProfile)) {
            resetDefaultProfile();
        }
        return this;
    }

    /**
     * Provide the current default cloud device.
     *
     * @return the device
     */
    public CloudDevice getDefaultDevice() {
        return mDefaultDevice;
    }

    /**
     * Sets the default cloud device to cache.
     *
     * @param device the default device to use
     * @return the caching instance
     */
    protected synchronized CloudProfiles setDefaultDevice(CloudDevice device) {
        mDefaultDevice = device;
        return this;
    }

    /**
     * Provide the current default cloud profile.
     *
     * @return current default profile
     */
    public CloudProfile getDefaultProfile() {
        return mDefaultProfile;
    }

    /**
     * Retrieves the profile from its SIP user name.
     *
     * @param userName the profile SIP user name
     * @return the profile
     */
    public CloudProfile getProfileBySIPUserName(String userName) {
        // Returns the first match in iteration order, or null when none matches. The comparison is
        // case sensitive.
        synchronized (mMultimap) {
            for (final CloudProfile cloudProfile : mMultimap.values()) {
                if (cloudProfile.getSIPUserName().equals(userName)) {
                    return cloudProfile;
                }
            }

            return null;
        }
    }

    /**
     * Provide the first cached profile with given name.
     *
     * @param name caller known profile name
     * @return the first one matching name
     */
    public CloudProfile getProfileByName(String name) {
        synchronized (mMultimap) {
            for (final CloudProfile cloudProfile : mMultimap.values()) {
                // Unlike the SIP lookup, names are compared ignoring case, so "Home" and "home"
                // match.
                if (cloudProfile.getName().compareToIgnoreCase(name) == 0) {
                    return cloudProfile;
                }
            }
            return null;
        }
    }

    /**
     * Retrieve a profile cached by its ID.
     *
     * @param profileId server db ID for Profile
     * @return the profile with matching ID
     */
    public CloudProfile getProfileById(long profileId) {
        synchronized (mMultimap) {
            for (final CloudProfile cloudProfile : mMultimap.values()) {
                if (profileId == cloudProfile.getProfileId()) {
                    return cloudProfile;
                }
            }
            return null;
        }
    }

    public CloudProfile getProfileByDeviceId(final long deviceID) {

        synchronized (mMultimap) {
            // Only the "all" list is searched. Since the default sits at index 0, it wins when
            // several profiles share a device id.
            Optional<CloudProfile> result = FluentIterable.from(mAllProfiles).firstMatch(new Predicate<CloudProfile>() {
                @Override
                public boolean apply(CloudProfile profile) {
                    return profile.getDeviceId() == deviceID;
                }
            });

            return result.orNull();
        }
    }

    /**
     * Reset default profile.
     */
    protected synchronized void resetDefaultProfile() {
        // With no default set this does nothing, so no duplicate null event is posted.
        if (mDefaultProfile == null) {
            return;
        }

        Log.i(DTAG, "Reset Default Profile");
        mDefaultProfile = null;
        mEventDispatcher.postDefaultProfileChanged(null);
    }

    /**
     * Setup the application default cloud profile.
     *
     * @param profile new profile to become default
     * @return caching instance
     */
    protected synchronized CloudProfiles setDefaultProfile(CloudProfile profile) {
        // Membership is tested by equals, so the argument may be a different instance from the
        // cached one.
        if (!mMultimap.containsValue(profile)) {
            Log.w(DTAG, "Trying to set default Profile unknown Profile: " + profile);
            return this;
        }

        // The old default's flag is cleared and saved first, so at most one stored profile stays
        // flagged default.
        if ( mDefaultProfile != null ) {
            mDefaultProfile.setDefault(false);
            mDefaultProfile.save();
        }

        // The cached instance equal to the argument is used, so the flag is set and saved on the
        // object the cache holds, not the caller's copy.
        mDefaultProfile = mAllProfiles.get(mAllProfiles.indexOf(profile));
        mDefaultProfile.setDefault(true);
        mDefaultProfile.save();

        mAllProfiles.remove(mDefaultProfile);
        mAllProfiles.add(0, mDefaultProfile);

        Log.i(DTAG, "Now Default " + mDefaultProfile);
        mEventDispatcher.postDefaultProfileChanged(mDefaultProfile);
        return this;
    }

    /**
     * Saves a new cloud profile to cache.
     *
     * @param profile newly added
     * @return caching instance
     */
    protected synchronized CloudProfiles addProfile(CloudProfile profile) {
        Log.i(DTAG, "Adding Profile: " + profile);
        if (profile == null) {
            Log.w(DTAG, "Skip add of null profile");
            return this;
        }

        // The profile is saved before caching and is appended at the end. It is neither made
        // default nor moved to the front.
        profile.save();
        mAllProfiles.add(profile);
        return this;
    }

    @Override
    public String toString() {
        return mMultimap.toString();
    }
}
