/*
 * Callbacks through which the sign-in controller reports closing, two-step lookup results and
 * login outcomes to its host.
 */
package com.lanvalio.track.view;

public interface UISigninControllerListener {
    void onSigninClose();
    void onSigninUserExists(String userName);
    void onSigninUserMissing(String userName);
    void onSigninSucceeded();
    void onSigninAuthFailure();
    void onSigninTimeout();
    void onSigninServerError();
}
