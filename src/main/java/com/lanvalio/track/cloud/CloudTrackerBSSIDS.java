package com.lanvalio.track.cloud;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.lanvalio.appkit.collect.ManagedTreeSet;

import java.util.Collection;

/**
 * Extends {@link ManagedTreeSet} for containing {@link CloudBSSIDPoint} points
 * with synchronized access.
 */
public class CloudTrackerBSSIDS extends ManagedTreeSet<CloudBSSIDPoint> {

    /**
     * Adds all points of the collection to this container.
     */
    @Override
    protected synchronized boolean addAll(Collection<CloudBSSIDPoint> collection) {
        return super.addAll(collection);
    }

    /**
     * Clean this container.
     */
    @Override
    protected synchronized void clear() {
        super.clear();
    }

    /**
     * Return point with a requested BSSID from this container.
     *
     * @param key may not be {@code null}.
     * @return the {@link CloudBSSIDPoint} with the requested BSSID, or {@code null} if it is not present in container.
     */
    public synchronized CloudBSSIDPoint getByBSSID(final String key) {
        // Takes the lock on this first and then on mSet. Other code that needs both locks should
        // take them in the same order.
        synchronized (mSet) {
            return FluentIterable.from(this)
                .firstMatch(new Predicate<CloudBSSIDPoint>() {
                    @Override
                    public boolean apply(CloudBSSIDPoint point) {
                        // A plain, case-sensitive equals. The point's BSSID must not be null.
                        return point.getBssid().equals(key);
                    }
                })
                .orNull(); // null if no point matched
        }
    }

}
