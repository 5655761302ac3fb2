/*
 * Copies the read collection into an ImmutableSortedSet in natural order. Elements that compare as
 * equal are merged, and elements that cannot be compared throw at run time.
 */
package com.lanvalio.appkit.gson.immutable;

import com.google.common.collect.ImmutableSortedSet;

import java.util.Collection;

class ImmutableSortedSetDeserializer extends BaseCollectionDeserializer<ImmutableSortedSet<?>> {
    @Override
    @SuppressWarnings("unchecked")
    protected ImmutableSortedSet<?> buildFrom(final Collection<?> aCollection) {
        return ImmutableSortedSet.copyOf((Collection) aCollection);
    }
}
