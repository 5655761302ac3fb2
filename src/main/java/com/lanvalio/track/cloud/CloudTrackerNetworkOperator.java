package com.lanvalio.track.cloud;

import com.google.common.base.MoreObjects;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.Nonnull;

/**
 * <p>Cloud Tracker Network Operator</p>
 *
 */
@SuppressWarnings("unused")
public class CloudTrackerNetworkOperator
{
    /** The network type supported by the Operator */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetworkType {}
    /**
     * Network types are lowercase and compared with case-sensitive equals.
     */
    public final static String NETWORK_LORA = "lora";
    public final static String NETWORK_SIGFOX = "sigfox";
    public final static String NETWORK_LTEM = "ltem";

    private final String name;
    private final String network_type;

    /** Empty operator */
    CloudTrackerNetworkOperator()
    {
        // An empty operator has a null type, so every has...Network check returns false.
        this(null, null);
    }

    /** Build an operator with the given name and network type */
    CloudTrackerNetworkOperator(final String name, final String type)
    {
        this.name = name;
        this.network_type = type;
    }

    /**
     * To know if this is a LORA operator
     *
     * @return true if the operator is LORA
     */
    boolean hasLoraNetwork()
    {
        // The constant goes first, so a null network_type gives false.
        return NETWORK_LORA.equals(this.network_type);
    }

    /**
     * To know if this is a SIGFOX operator
     *
     * @return true if the operator is SIGFOX
     */
    boolean hasSigfoxNetwork()
    {
        return NETWORK_SIGFOX.equals(this.network_type);
    }

    /**
     * To know if this is a LTEm operator
     *
     * @return true if the operator is LTEm
     */
    boolean hasLtemNetwork()
    {
        return NETWORK_LTEM.equals(this.network_type);
    }

    /**
     * Gets the type of network category (e.g LORA, SIGFOX or LTEm)
     *
     * @return the type of network
     */
    String getNetworkType()
    {
        return network_type;
    }

    /** {@inheritDoc} */
    @Override
    public @Nonnull String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("network", network_type)
                .toString();
    }
}
