/*
 * Copies the collection read by BaseCollectionDeserializer into an ImmutableList, keeping its
 * order and duplicates. A null element throws.
 */
package com.lanvalio.appkit.gson.immutable;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

class ImmutableListDeserializer extends BaseCollectionDeserializer<ImmutableList<?>> {
    @Override
    protected ImmutableList<?> buildFrom(final Collection<?> aCollection) {
        return ImmutableList.copyOf(aCollection);
    }
}
