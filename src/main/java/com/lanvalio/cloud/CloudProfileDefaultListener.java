package com.lanvalio.cloud;

import com.lanvalio.appkit.GenericEventListener;

/**
 * Listener interface to receive events related to Default profile
 * selection or change
 */
public interface CloudProfileDefaultListener extends GenericEventListener {

    // Default cloud user profile has changed
    void onDefaultProfileChanged(CloudProfile profile);

    // Default cloud user profile log sent
    void onDefaultProfileLogSent(CloudProfile profile);

    // Failure to send default profile log
    void onDefaultProfileLogSendFailed(CloudProfile profile);

}
