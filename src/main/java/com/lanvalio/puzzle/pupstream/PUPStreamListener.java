package com.lanvalio.puzzle.pupstream;

import com.lanvalio.appkit.core.GenericEventListener;
import com.lanvalio.appkit.http.CloudErrorListener;

/**
 * Listener for incoming PUPStream events: includes both Successful and Exceptional cases
 */

public interface PUPStreamListener extends GenericEventListener, CloudErrorListener
{
    /**
     * Called once both the info and the content have been fetched and parsed. Error cases arrive
     * through the CloudErrorListener callbacks.
     */
    void onPUPStreamDownloaded(PUPStream stream);
}
