package com.lanvalio.appkit.core.collect;

import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Multiset;
import com.google.common.collect.SortedSetMultimap;
import com.google.common.collect.TreeMultimap;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * <p>
 * Helper class to manage a collection of values by key.
 * <p>
 * The generic param K is typically the type of the element used to get a sorted set of values from
 * the collection and the generic type V the element type.
 */
public class ManagedSortedSetMultimap<K extends Comparable, V extends Comparable>
        implements Iterable<V>{

    /**
     * Synchronized over a TreeMultimap. Keys and values are kept in natural order by compareTo, so
     * a pair counts as present when compareTo returns 0. Null keys or values throw
     * NullPointerException.
     */
    protected final SortedSetMultimap<K, V> mMultimap =
            Multimaps.synchronizedSortedSetMultimap(TreeMultimap.<K, V>create());

    /**
     * This view and those from entries, get, keys, keySet and values are backed by mMultimap, not
     * copied. Iterating any of them needs synchronized (mMultimap).
     */
    protected Map<K, Collection<V>> asMap() {
        return mMultimap.asMap();
    }

    protected void clear() {
        mMultimap.clear();
    }

    protected Set<Map.Entry<K, V>> entries() {
        return mMultimap.entries();
    }

    /**
     * An absent key yields an empty, live sorted set.
     */
    protected SortedSet<V> get(final K key) {
        return mMultimap.get(key);
    }

    protected Multiset<K> keys() {
        return mMultimap.keys();
    }

    protected Set<K> keySet() {
        return mMultimap.keySet();
    }

    /**
     * Returns false when an equal pair is already present.
     */
    protected boolean put(final K key, final V value) {
        return mMultimap.put(key, value);
    }

    protected boolean putAll(final K key, final Iterable<? extends V> value) {
        return mMultimap.putAll(key, value);
    }

    protected boolean putAll(final Multimap<? extends K, ? extends V> multimap) {
        return mMultimap.putAll(multimap);
    }

    protected boolean remove(final Object key, final Object value) {
        return mMultimap.remove(key, value);
    }

    /**
     * Returns the removed values in sorted order, or an empty set.
     */
    protected SortedSet<V> removeAll(final Object key) {
        return mMultimap.removeAll(key);
    }

    protected SortedSet<V> replaceValues(final K key, final Iterable<? extends V> values) {
        return mMultimap.replaceValues(key, values);
    }

    protected Collection<V> values() {
        return mMultimap.values();
    }

    @NonNull
    @Override
    public Iterator<V> iterator() {
        // Live iterator ordered by key, then by value within each key.
        return mMultimap.values().iterator();
    }

    public boolean containsValue(final Object value) {
        return mMultimap.containsValue(value);
    }

    public boolean containsEntry(final Object key, final Object value) {
        return mMultimap.containsEntry(key, value);
    }

    public boolean containsKey(final Object key) {
        return mMultimap.containsKey(key);
    }

    public boolean isEmpty() {
        return mMultimap.isEmpty();
    }

    public int size() {
        return mMultimap.size();
    }

    /**
     * @param value the {@code V} instance to test for containment.
     * @return {@code true} if the given value is contained within this collection.
     *         {@code false} otherwise.
     */
    public boolean contains(final Object value) {
        return mMultimap.containsValue(value);
    }

    /**
     * The index counts over that sorted order. For example, with "a" to {2, 5} and "b" to {1},
     * get(0) is 2, get(1) is 5 and get(2) is 1. Throws IndexOutOfBoundsException when out of
     * range.
     */
    public V get(final int index) {
        synchronized (mMultimap) {
            return Iterables.get(values(), index);
        }
    }
}
