/*
 * Holds a tracker's zones in a ManagedTreeSet whose mutators are synchronized on this set.
 * setZones swaps the whole contents in one locked step, so the other synchronized mutators cannot
 * interleave with its clear and refill.
 */
package com.lanvalio.track.cloud;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.lanvalio.appkit.collect.ManagedTreeSet;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

public class CloudTrackerZones extends ManagedTreeSet<CloudTrackerZone> {

    CloudTrackerZones() {}

    synchronized CloudTrackerZones setZones(List<CloudTrackerZone> zones) {
        this.clear();
        super.addAll(zones);
        return this;
    }

    @Override
    protected synchronized boolean addAll(Collection<CloudTrackerZone> collection) {
        return super.addAll(collection);
    }

    @Override
    protected synchronized boolean remove(CloudTrackerZone zone) {
        return super.remove(zone);
    }

    @Override
    protected synchronized boolean add(CloudTrackerZone zone) {
        return super.add(zone);
    }

    /**
     * Scans linearly and returns the first zone whose id matches, or null; null elements are
     * skipped. Unlike the mutators, it is not synchronized.
     */
    @Nullable
    CloudTrackerZone getById(final long zoneId) {
        return FluentIterable.from(this).firstMatch(new Predicate<CloudTrackerZone>() {
            @Override
            public boolean apply(@Nullable CloudTrackerZone input) {
                return input != null && zoneId == input.getZoneId();
            }
        }).orNull();
    }

}
