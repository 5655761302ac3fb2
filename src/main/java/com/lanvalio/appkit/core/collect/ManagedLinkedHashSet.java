/*
 * Uses the same design as the hash-set variant, but over a LinkedHashSet, so positions from get
 * and indexOf follow insertion order. For example, after adding a, b and c, get(1) returns b and
 * indexOf(c) returns 2. The mutating methods lock this instance, while multi-step reads hold the
 * lock of the synchronized wrapper in mSet. The iterator walks a snapshot but still lets callers
 * remove items from the live set.
 */
package com.lanvalio.appkit.core.collect;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class ManagedLinkedHashSet<T> implements Iterable<T> {

    protected final Set<T> mSet = Collections.synchronizedSet(new LinkedHashSet<T>());

    protected synchronized boolean addAll(final Collection<T> collection) {
        return mSet.addAll(collection);
    }

    protected synchronized boolean add(final T item) {
        return mSet.add(item);
    }

    public T get(final int index) {
        synchronized (mSet) {
            // Throws IndexOutOfBoundsException when the index is negative or not below size().
            return Iterables.get(mSet, index);
        }
    }

    public int indexOf(@NonNull final T element) {
        synchronized (mSet) {
            // Yields -1 if nothing equals element. A null element throws from the equals call.
            final int index = Iterables.indexOf(mSet, new Predicate<T>() {
                @Override
                public boolean apply(@Nullable final T t) {
                    return element.equals(t);
                }
            });

            return index;
        }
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
        synchronized (mSet) {
            // The snapshot is taken under the lock, so later changes to mSet do not show up in
            // this walk.
            final Iterator<T> snapshot = new ArrayList<T>(mSet).iterator();
            return new Iterator<T>() {
                // Holds the last item returned by next, because remove must know which live item
                // to drop.
                private T mLast;

                @Override
                public boolean hasNext() {
                    return snapshot.hasNext();
                }

                @Override
                public T next() {
                    mLast = snapshot.next();
                    return mLast;
                }

                @Override
                public void remove() {
                    // Runs first so that an illegal remove, before next or twice in a row, throws
                    // IllegalStateException before mSet is touched. For [a, b, c], calling next()
                    // and then remove() drops a from both, leaving mSet as [b, c] while the walk
                    // goes on to b.
                    snapshot.remove();
                    // Goes through the synchronized wrapper's lock, not this instance's lock.
                    mSet.remove(mLast);
                }
            };
        }
    }

    @NonNull
    @Override
    public String toString() {
        return mSet.toString();
    }
}
