/*
 * Describes one country a tracker can be set up for, as decoded from the cloud's JSON: its ISO
 * code, display title, preference rank, network operator and firmware path. The network and
 * country name fields are transient and not part of that JSON; the package fills them in through
 * chained setters. Network getters read from the attached network and return null or 0 when none
 * is attached, and network type falls back to the operator. Equality uses ISO code and priority,
 * while sorting uses title then priority.
 */
package com.lanvalio.track.cloud;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ComparisonChain;
import com.google.gson.annotations.SerializedName;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CloudTrackerCountry implements Comparable<CloudTrackerCountry> {

    private long id = -1;
    private final String iso;               // {"iso"=>"FR"}
    @SerializedName("name")
    private String title;   // becomes "name"
    @SerializedName("preferred")
    private final int priority;
    private final CloudTrackerNetworkOperator operator;
    @SerializedName("firmware_path")
    private String firmwareUrl = null;
    private String status = null;

    /**
     * Being transient, Gson neither reads nor writes it; it is set by the constructor or
     * setNetwork.
     */
    private transient CloudTrackerNetwork network;

    /**
     * Localized display name, kept apart from title so that title can carry extra formatting.
     */
    private transient String countryName;

    private CloudTrackerCountry(String iso, String title, CloudTrackerNetwork config,
                                CloudTrackerNetworkOperator operator, int priority) {

        this.iso  = iso;
        this.title = title;
        this.network = config;
        this.priority = priority;
        this.operator = operator;
        this.countryName = title;
    }

    /**
     * Return the Country identifier
     *
     * @return The Id of the country or -1
     */
    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Setters are synchronized and return this so calls chain, as in setName(...).setTitle(...).
     */
    synchronized CloudTrackerCountry setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Get the country name
     * @return The country Name
     */
    public String getName() {
        return countryName;
    }

    synchronized CloudTrackerCountry setName(String name) {
        countryName = name;
        return this;
    }

    public String getIso() {
        return iso;
    }

    public boolean isFrance() {
        // Case-insensitive, so "fr" and "Fr" both count as France.
        return iso != null && "FR".equals(iso.toUpperCase());
    }

    /**
     * Does nothing when no network is attached; it does not create one.
     */
    synchronized CloudTrackerCountry setNetworkId(@Nullable String networkId) {
        if (network != null) {
            network.setNetworkId(networkId);
        }
        return this;
    }

    synchronized CloudTrackerCountry setNetwork(CloudTrackerNetwork network_) {
        network = network_;
        return this;
    }

    public String getFirmwareUrl() {
        return firmwareUrl;
    }


    public String getNetworkType() {

        // The attached network's type takes precedence, the operator's type is used only when no
        // network is attached, and the result is null when neither exists.
        if (network != null)
            return network.getType();

        return operator != null ? operator.getNetworkType() : null;
    }

    public String getNetworkRegion() {
        
        return network == null ? null : network.getRegion();
    }

    public String getNetNetworkAppeui() {
        return network == null ? null : network.getAppeui();
    }

    public String getNetNetworkAdrControl() {
        return network == null ? null : network.getAdrControl();
    }

    public String getNetNetworkDatarate() {
        return network == null ? null : network.getDatarate();
    }

    public String getNetNetworkAppKey() {
        return network == null ? null : network.getAppKey();
    }

    public String getNetNetworkID() {
        return network == null ? null : network.getNetworkID();
    }

    /**
     * Numeric network getters return 0 when no network is attached.
     */
    public int getNetworkRegionBle() {
        return network == null ? 0 : network.getRegionBle();
    }

    public int getNetworkSeqNumber() {
        return network == null ? 0 : network.getSeqNumber();
    }

    public String getNetworkConfigBlob() {
        return network == null ? null : network.getNetworkConfigBlob();
    }
    public boolean hasNetworkConfigBlob() {
        return network != null && network.hasConfigBlob();
    }

    public String getNetworkConfigExtendedBlob() {
        return network == null ? null : network.getNetworkConfigExtendedBlob();
    }

    public boolean hasNetworkConfigExtendedBlob() {
        return network != null && network.hasConfigExtendedBlob();
    }

    public boolean hasSigfoxNetwork() {
        return operator.hasSigfoxNetwork();
    }

    public boolean hasLtemNetwork() {
        return operator.hasLtemNetwork();
    }

    public boolean hasLoraNetwork() {
        return operator.hasLoraNetwork();
    }

    @Override
    public @Nonnull String toString() {
        return MoreObjects.toStringHelper(this)
                .add("iso", iso)
                .add("title", title)
                .add("priority", priority)
                .add("status", status)
                .add("operator", operator)
                .add("net", network)
                .toString();
    }

    @Override
    public boolean equals(Object o) {

        if (!(o instanceof CloudTrackerCountry))
            return false;

        CloudTrackerCountry otherCountry = (CloudTrackerCountry) o;
        // Title, operator and network play no part, so two entries differing only in title are
        // equal.
        return (Objects.equal(this.iso, otherCountry.iso)) &&
                Objects.equal(this.priority, otherCountry.priority);

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(iso, priority);
    }

    @Override
    public int compareTo(CloudTrackerCountry another) {

        // Sorted collections use title then priority, so in a TreeSet two countries with the same
        // title and priority count as one even with different ISO codes, while equals would keep
        // them apart.
        return ComparisonChain.start()
                .compare(this.title, another.title)
                .compare(this.priority, another.priority)
                .result();
    }
}
