package com.lanvalio.track;

/**
 * Callbacks a host implements to follow login screens and their outcome.
 */
public interface UILoginListener {
    void onLoginCurrent(UILoginBase view);

    void onLoginSucceeded(UILoginBase view, boolean isInstall);

    void onLoginAuthFailure(UILoginBase view);
}
