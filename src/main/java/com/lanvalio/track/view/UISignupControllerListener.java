/*
 * Callbacks a sign-up form uses to report closing or a successful registration.
 */
package com.lanvalio.track.view;

public interface UISignupControllerListener {
    void onSignupClose();
    void onSignUpSucceeded(String userName);
}
