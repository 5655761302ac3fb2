/*
 * Callback contract for four kinds of server failure, each receiving the raw error object.
 */
package com.lanvalio.appkit.http;

import com.lanvalio.appkit.GenericEventListener;

public interface CloudErrorListener extends GenericEventListener {

    void onServerError(Object error);

    void onServerTimeout(Object error);

    void onInvalidCredentials(Object error);

    void onServerAuthFailure(Object error);
}
