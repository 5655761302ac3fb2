package com.lanvalio.appkit.core.collect;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Sorted by natural ordering with no comparator. Elements must be mutually Comparable, or add
 * throws ClassCastException, and null elements throw NullPointerException.
 */
public class ManagedTreeSet<T> implements Iterable<T> {

    /**
     * Not a synchronized wrapper. The lock guarding it is this, which the synchronized methods and
     * blocks take.
     */
    protected final TreeSet<T> mSet = new TreeSet<>();

    protected synchronized boolean addAll(final Collection<T> collection) {
        return mSet.addAll(collection);
    }

    protected synchronized boolean add(final T item) {
        return mSet.add(item);
    }

    /**
     * The index runs in ascending order. For example, in {3, 7, 9}, get(1) is 7. Throws
     * IndexOutOfBoundsException when out of range.
     */
    public T get(final int index) {
        synchronized (this) {
            return Iterables.get(mSet, index);
        }
    }

    /**
     * Matches by equals, while contains and remove use compareTo. Where the two disagree, this can
     * return -1 for an element that contains reports. Also returns -1 when absent.
     */
    public int indexOf(@NonNull final T element) {
        synchronized (this) {
            final int index = Iterables.indexOf(mSet, new Predicate<T>() {
                @Override
                public boolean apply(@Nullable final T t) {
                    return element.equals(t);
                }
            });

            return index;
        }
    }

    /**
     * Gets a reference to the first (lowest) element currently in this sorted set.
     *
     * @return a reference to the first element.
     * @throws java.util.NoSuchElementException when this set is empty.
     */
    public T first() {
        return mSet.first();
    }

    /**
     * Gets a reference to the last (highest) element currently in this sorted set.
     *
     * @return a reference to the last element.
     * @throws java.util.NoSuchElementException when this set is empty.
     */
    public T last() {
        return mSet.last();
    }

    /**
     * Returns null when no such element exists. higher and lower are strict, while floor and
     * ceiling also accept an equal element.
     */
    public T higher(final T element) {
        return mSet.higher(element);
    }

    public T lower(final T element) {
        return mSet.lower(element);
    }

    public T floor(final T element) {
        return mSet.floor(element);
    }

    public T ceiling(final T element) {
        return mSet.ceiling(element);
    }

    protected synchronized void clear() {
        mSet.clear();
    }

    protected synchronized boolean remove(final T item) {
        return mSet.remove(item);
    }

    public boolean isEmpty() {
        return mSet.isEmpty();
    }

    public int size() {
        return mSet.size();
    }

    /**
     * @param item the {@code T} instance to test for containment.
     * @return {@code true} if the given item is contained within this set.
     *         {@code false} otherwise.
     */
    public boolean contains(final T item) {
        return mSet.contains(item);
    }

    public boolean containsAll(final Collection<T> collection) {
        return mSet.containsAll(collection);
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        // Copy taken under the lock, in ascending order. remove() on it affects only the copy.
        synchronized (this) {
            return new ArrayList<T>(mSet).iterator();
        }
    }

    @Override
    public String toString() {
        return mSet.toString();
    }
}
