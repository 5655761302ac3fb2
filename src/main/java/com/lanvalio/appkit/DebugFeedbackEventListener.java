package com.lanvalio.appkit;

/**
 * @see GenericEventListener
 */
@SuppressWarnings({"JavadocReference", "unused"})
public interface DebugFeedbackEventListener extends GenericEventListener, DebugFeedbackErrorListener
{
    /**
     * Called if a mail message has been sent
     */
    void onFeedbackMailSent();
}
