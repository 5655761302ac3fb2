/*
 * Groups the app versions of the prod, beta and alpha release tracks; any track may be null, and
 * the no-argument constructor leaves all three null.
 */
package com.lanvalio.cloud;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;

public class CloudAppVersionTracks {

    private CloudAppVersion prod;
    private CloudAppVersion beta;
    private CloudAppVersion alpha;

    public CloudAppVersionTracks(CloudAppVersion prod, CloudAppVersion beta, CloudAppVersion alpha) {
        this.prod = prod;
        this.beta = beta;
        this.alpha = alpha;
    }

    public CloudAppVersionTracks() {
        this(null, null, null);
    }

    public CloudAppVersion getProd() {
        return prod;
    }

    public CloudAppVersion getBeta() {
        return beta;
    }

    public CloudAppVersion getAlpha() {
        return alpha;
    }

    @Override
    @Nonnull
    public String toString() {
        // A null track prints as null, and a non-null one uses CloudAppVersion's own toString.
        return MoreObjects.toStringHelper("AppTracks")
                .add("prod", prod)
                .add("beta", beta)
                .add("alpha", alpha)
                .toString();
    }
}
