/*
 * Carries either a device registration request or its result between steps. One constructor fills
 * context, profile and push id, the other fills profile and device, and the fields the chosen
 * constructor doesn't set stay null. The getters don't check which form is held, so callers must
 * know it.
 */
package com.lanvalio.cloud;

import android.content.Context;

/**
 * A device registration: the request (context, profile, push id) or its result (profile, device).
 */
final class DeviceRegisterData {
    private final Context mContext;
    private final CloudProfile mProfile;
    private final String mPushId;
    private final CloudDevice mDevice;

    DeviceRegisterData(Context context, CloudProfile profile, String pushId) {
        mContext = context;
        mProfile = profile;
        mPushId = pushId;
        mDevice = null;
    }

    DeviceRegisterData(CloudProfile profile, CloudDevice device) {
        mContext = null;
        mProfile = profile;
        mPushId = null;
        mDevice = device;
    }

    Context getContext() {
        return mContext;
    }

    CloudProfile getProfile() {
        return mProfile;
    }

    String getPushId() {
        return mPushId;
    }

    CloudDevice getDevice() {
        return mDevice;
    }
}
