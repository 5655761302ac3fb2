/*
 * A single callback through which a UILoginBase view reports that a sign-in or sign-up flow is
 * starting.
 */
package com.lanvalio.track;

public interface UISigninSignupListener {
    void onSigninSignupStart(UILoginBase view);
}
