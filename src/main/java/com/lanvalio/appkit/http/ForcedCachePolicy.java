/*
 * Holds a hard and a soft expiry value; the constructor's first argument becomes the hard expiry.
 */
package com.lanvalio.appkit.http;

public class ForcedCachePolicy {
    final long expires;
    final long softExpires;

    public ForcedCachePolicy(long absolute, long softExpires) {
        this.expires = absolute;
        this.softExpires = softExpires;
    }

    public long getSoftExpires() {
        return softExpires;
    }

    public long getExpires() {
        return expires;
    }
}
