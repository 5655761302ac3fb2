package com.lanvalio.track;

/**
 * Receives UILoginSignup, narrower than the UILoginBase used by signin callbacks.
 */
public interface UISignupListener {

    /**
     * @param view
     * the signup view
     */
    void onSignupSucceeded(UILoginSignup view);
}
