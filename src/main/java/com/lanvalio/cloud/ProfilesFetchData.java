/*
 * Holds the user name and password of a profiles fetch together as one immutable value; both are
 * stored as given, nulls included.
 */
package com.lanvalio.cloud;

/**
 * The credentials of a profiles fetch request.
 */
final class ProfilesFetchData {
    private final String mUser;
    private final String mPassword;

    ProfilesFetchData(String user, String password) {
        mUser = user;
        mPassword = password;
    }

    String getUser() {
        return mUser;
    }

    String getPassword() {
        return mPassword;
    }
}
