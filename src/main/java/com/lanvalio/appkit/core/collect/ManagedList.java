/*
 * Abstract base class that keeps a synchronized ArrayList which only subclasses may change, while
 * any caller may read it by index, search it and iterate over it. The mutating methods also lock
 * this instance. The iterator copies the list under the wrapper's lock, so a walk never sees
 * concurrent changes.
 */
package com.lanvalio.appkit.core.collect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.checkerframework.checker.nullness.qual.NonNull;

public abstract class ManagedList<T> implements Iterable<T> {

    /**
     * The wrapper locks on itself, so the block in iterator holds off every single call made
     * through mList.
     */
    protected final List<T> mList = Collections.synchronizedList(new ArrayList<T>());

    protected synchronized void addAll(final Collection<T> collection) {
        mList.addAll(collection);
    }

    /**
     * Inserts at index and shifts later items to the right. An index outside 0..size() throws
     * IndexOutOfBoundsException.
     */
    protected synchronized boolean addAll(final int index, final Collection<T> collection) {
        return mList.addAll(index, collection);
    }

    protected synchronized boolean add(final T item) {
        return mList.add(item);
    }

    protected synchronized void clear() {
        mList.clear();
    }

    /**
     * Removes only the first equal item. When T is Integer, a call with a primitive int resolves
     * to remove(int) below, which removes by position rather than by value.
     */
    protected synchronized boolean remove(final T item) {
        return mList.remove(item);
    }

    protected synchronized T remove(final int index) {
        return mList.remove(index);
    }

    protected synchronized T set(final int index, final T element) {
        return mList.set(index, element);
    }

    /**
     * @return {@code true} if this collection has no elements.
     *         {@code false} otherwise.
     */
    public boolean isEmpty() {
        return mList.isEmpty();
    }

    public int indexOf(final T item) {
        // Returns the position of the first matching item, or -1 when it is absent.
        return mList.indexOf(item);
    }

    public T get(final int index) {
        return mList.get(index);
    }

    public int size() {
        return mList.size();
    }

    /**
     * @param item the {@code T} instance to test for containment.
     * @return {@code true} if the given item is contained within this collection.
     *         {@code false} otherwise.
     */
    public boolean contains(final T item) {
        return mList.contains(item);
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        synchronized (mList) {
            // Removing through this iterator changes only the copy.
            return new ArrayList<T>(mList).iterator();
        }
    }

    @NonNull
    @Override
    public String toString() {
        return mList.toString();
    }
}
