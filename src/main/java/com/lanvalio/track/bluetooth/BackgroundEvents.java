/*
 * Keeps an in-memory, timestamp-ordered copy of background event rows for a set of trackers.
 * onLoadFromDB refills it from the database and onUnload clears it, while size, get and iterator
 * read it under the set's own lock.
 */
package com.lanvalio.track.bluetooth;

import com.google.common.base.MoreObjects;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.lanvalio.cache.CacheData;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.Nonnull;

public class BackgroundEvents extends CacheData<BackgroundEvents, Collection<BackgroundEventRecord>>
        implements Iterable<BackgroundEventRecord> {
    private final SortedSet<BackgroundEventRecord> mData;
    private final FluentIterable<BackgroundEventRecord> mDataFluent;

    public BackgroundEvents() {
        // A TreeSet ordered by the records' compareTo, wrapped so that single calls lock it.
        // mDataFluent is a live view over this same set, not a copy.
        mData = Collections.synchronizedSortedSet(new TreeSet<BackgroundEventRecord>());
        mDataFluent = FluentIterable.from(mData);
    }

    public int size() {
        return mData.size();
    }

    /**
     * Walks the sorted set to the index while holding its lock; an index outside 0 to size minus
     * one throws IndexOutOfBoundsException.
     */
    public BackgroundEventRecord get(int index) {
        synchronized (mData) {
            return mDataFluent.get(index);
        }
    }

    @Override
    protected BackgroundEvents onLoadFromDB(@Nonnull String... owners) {
        // The clear and the refill happen under one lock, so readers see either the old contents
        // or the new contents.
        synchronized (mData) {
            mData.clear();
            ImmutableList<BackgroundEventRecord> all =
                    BackgroundEventRecord.listAll(owners).toList();
            mData.addAll(all);
            return this;
        }
    }

    @Override
    protected BackgroundEvents onUnload() {
        mData.clear();
        return this;
    }

    @Override
    protected BackgroundEvents onFetchResult(Collection<BackgroundEventRecord> result) {
        return this;
    }

    @Override
    protected BackgroundEvents onSendResult(Collection<BackgroundEventRecord> result) {
        return this;
    }

    @Override
    public @Nonnull Iterator<BackgroundEventRecord> iterator() {
        synchronized (mData) {
            // Returns an iterator over a snapshot list taken under the lock, so callers iterate
            // without holding the lock and a later reload does not disturb them.
            return mDataFluent.toList().iterator();
        }
    }

    @Override
    public @Nonnull String toString() {
        return MoreObjects.toStringHelper(this)
                .add("count", mData.size())
                .toString();
    }
}
