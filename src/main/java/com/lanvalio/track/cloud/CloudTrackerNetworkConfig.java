package com.lanvalio.track.cloud;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;

/**
 * <p>Cloud Tracker Network Configuration</p>
 *
 */
@SuppressWarnings("unused")
public class CloudTrackerNetworkConfig
{
    /**
     * Both fields are set only in the constructor. The operator is left out of toString.
     */
    private final int network_region;
    private final CloudTrackerNetworkOperator operator;

    /** Empty configuration */
    CloudTrackerNetworkConfig()
    {
        // An empty configuration has region 0 and no operator.
        this(0, null);
    }

    /** Build a configuration for the given region and operator */
    CloudTrackerNetworkConfig(final int region, final CloudTrackerNetworkOperator cloudTrackerNetworkOperator)
    {
        network_region = region;
        operator = cloudTrackerNetworkOperator;
    }

    /**
     * Gets the network region of the BLE network
     *
     * @return the network region
     */
    int getRegion()
    {
        return network_region;
    }

    /** {@inheritDoc} */
    @Override
    public @Nonnull String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("region", network_region)
                .toString();
    }
}
