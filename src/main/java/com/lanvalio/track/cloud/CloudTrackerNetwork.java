package com.lanvalio.track.cloud;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Documented;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>Cloud Tracker Network</p>
 *
 */
@SuppressWarnings("unused")
public class CloudTrackerNetwork
{
    /**
     * Region values are compared as exact uppercase strings.
     */
    public final static String NETWORK_REGION_US = "US";
    public final static String NETWORK_REGION_EU = "EU";
    @Documented
    public @interface NetworkRegion {}

    /**
     * This is the only mutable field, and it is set after construction through setNetworkId.
     */
    @Nullable private String networkid = null;
    /**
     * JSON keys differ from the field names, and these annotations bind them.
     */
    @SerializedName("network_type")
    private final String type;
    @SerializedName("network_region")
    private final String region;
    private final String appeui;
    private final String appkey;
    @Nonnull private final CloudTrackerNetworkConfig config;
    // Data rate
    @Nullable private final String datarate;
    // ADR (Adaptative data rate) control
    @Nullable private final String adr_control;
    // LORA Sequence number of packet
    private final int seq_number;
    @SerializedName("nwk_cfg_data")
    @Nullable private final String config_blob; // LORA blob configuration
    @SerializedName("nwk_extended_cfg_data")
    @Nullable private final String config_extended_blob;

    /**
     * Build network settings
     *
     * @param type      network type
     * @param region    network region
     * @param appeui    the unique ID
     * @param appkey    the shared key
     * @param nregion   the region of the network
     */
    CloudTrackerNetwork(final String type, final String region,
                        final String appeui, final String appkey, final int nregion)
    {
        this.type = type;
        this.region = region;
        this.appeui = appeui;
        this.appkey = appkey;
        // nregion is kept inside the config with no operator, and getRegionBle reads it back.
        this.config = new CloudTrackerNetworkConfig(nregion, null);
        // The final fields default to zero or null here. Gson fills them from JSON by reflection.
        this.seq_number = 0;
        this.adr_control = null;
        this.datarate = null;
        this.config_blob = null;
        this.config_extended_blob = null;
    }

    /**
     * Empty network settings
     */
    CloudTrackerNetwork()
    {
        // Empty settings have null strings, region 0 and sequence number 0.
        this(null, null, null, null, 0);
    }

    /**
     * Set the network ID
     *
     * @param id    the id of the network
     * @return      this object
     */
    synchronized CloudTrackerNetwork setNetworkId(final String id)
    {
        this.networkid = id;
        return this;
    }

    /**
     * Gets the network type supported by the tracker
     *
     * @return the network type
     */
    String getType()
    {
        return type;
    }

    String getRegion()
    {
        return region;
    }

    /**
     * To know if this is a LORA network
     *
     * @return true if the network is LORA
     */
    boolean isLora()
    {
        // The constant goes first, so a null type gives false instead of throwing.
        return CloudTrackerNetworkOperator.NETWORK_LORA.equals(type);
    }

    /**
     * To know if this is a SIGFOX network
     *
     * @return true if the network is SIGFOX
     */
    boolean isSigfox()
    {
        return CloudTrackerNetworkOperator.NETWORK_SIGFOX.equals(type);
    }

    /**
     * To know if this is a LTEm network
     *
     * @return true if the network is LTEm
     */
    boolean isLtem()
    {
        return CloudTrackerNetworkOperator.NETWORK_LTEM.equals(type);
    }

    /**
     * Gets the unique ID of the LORA network
     *
     * @return the appeui
     */
    String getAppeui()
    {
        return appeui;
    }

    /**
     * Gets the shared key of the LORA network
     *
     * @return the appkey
     */
    String getAppKey()
    {
        return appkey;
    }

    /**
     * Gets ADR control status of the LORA network
     *
     * @return the ADR control status
     */
    @Nullable
    String getAdrControl()
    {
        return adr_control;
    }

    /**
     * Gets the datarate of the LORA network
     *
     * @return the datarate
     */
    @Nullable
    String getDatarate()
    {
        return datarate;
    }

    /**
     * Gets the Network ID of the LORA network
     *
     * @return the network Id
     */
    @Nullable
    String getNetworkID()
    {
        return networkid;
    }

    /**
     * Gets the region of the BLE network
     *
     * @return the region
     */
    int getRegionBle()
    {
        return config.getRegion();
    }

    /**
     * Gets the sequence number of the LORA network
     *
     * @return the sequence number
     */
    int getSeqNumber()
    {
        return seq_number;
    }

    /**
     * Chip configuration blob or null if none.
     *
     * @return the config blob of this network
     */
    @Nullable
    String getNetworkConfigBlob()
    {
        return config_blob;
    }

    /**
     * @return  {@code True} if the config blob exists and is not empty.
     */
    boolean hasConfigBlob()
    {
        // An empty string counts as having no blob.
        return (config_blob != null && !config_blob.isEmpty());
    }

    /**
     * Chip extended configuration blob or null if none.
     *
     * @return the extended config blob of this network
     */
    @Nullable
    String getNetworkConfigExtendedBlob()
    {
        return config_extended_blob;
    }

    /**
     * @return  {@code True} if the extended config blob exists and is not empty.
     */
    boolean hasConfigExtendedBlob()
    {
        return (config_extended_blob != null && !config_extended_blob.isEmpty());
    }

    /** {@inheritDoc} */
    @Override
    public @Nonnull String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("appkey", appkey)
                .add("appeui", appeui)
                .add("networkId", networkid)
                .add("datarate", datarate)
                .add("adrCtl", adr_control)
                .add("config", config)
                .add("config_blob", config_blob)
                .toString();
    }
}
