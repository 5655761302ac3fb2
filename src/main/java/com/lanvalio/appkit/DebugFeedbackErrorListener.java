package com.lanvalio.appkit;

/**
 * @see GenericEventListener
 */
@SuppressWarnings({"JavadocReference"})
public interface DebugFeedbackErrorListener extends GenericEventListener
{
    /**
     * Called if a mail message could not be sent
     */
    void onFeedbackMailError();

    /**
     * Called if a mail message could not be sent due to a network access error
     */
    void onFeedbackMailConnectTimeout();
}
