/*
 * Immutable package-level value holding one location report: a timestamp, latitude, longitude and
 * an integer uncertainty.
 */
package com.lanvalio.ble.track;

class TrackerLocationTag {

    private final double lat;
    private final double lng;
    private final long timestamp;
    private final int uncertainty;

    /**
     * The argument order is timestamp, lat, lng, uncertainty, which is not the field order;
     * swapping lat and lng still compiles because both are doubles.
     */
    TrackerLocationTag(long timestamp, double lat, double lng, int uncertainty) {
        this.lat = lat;
        this.lng = lng;
        this.timestamp = timestamp;
        this.uncertainty = uncertainty;
    }

    double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lng;
    }

    long getTimestamp() {
        return timestamp;
    }

    int getUncertainty() {
        return uncertainty;
    }
}
