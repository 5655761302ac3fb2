package com.lanvalio.cloud;

import com.lanvalio.appkit.GenericEventListener;
import com.lanvalio.appkit.http.CloudErrorListener;

/**
 * Listener interface for receiving Cloud profile Delete notifications
 */
public interface CloudProfileDeleteListener extends GenericEventListener, CloudErrorListener {

    // Cloud User Profile previously deleted
    void onProfileDeleted(CloudProfile cloudProfile);
}
