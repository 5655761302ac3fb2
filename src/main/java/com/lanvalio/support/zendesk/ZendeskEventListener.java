package com.lanvalio.support.zendesk;

/**
 * Outcome of a support ticket creation.
 */
public interface ZendeskEventListener {

    /**
     * Every registered listener gets the outcome of every ticket; nothing ties a callback to one
     * request.
     */
    void onZendeskTicketCreated();

    void onZendeskTicketCreateError();
}
