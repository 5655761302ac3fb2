/*
 * Callbacks a UILoginBase sign-in view uses to report success, or that the user for a given email
 * exists or is missing.
 */
package com.lanvalio.track;

public interface UISigninListener {
    /**
     * @param view
     *            the signin view
     */
    void onSigninSucceeded(UILoginBase view);

    void onSigninUserExists(UILoginBase view, String email);
    void onSigninUserMissing(UILoginBase view, String email);
}
