/*
 * Copies the read collection into an ImmutableSet, which drops duplicates and keeps the order in
 * which each element first appears.
 */
package com.lanvalio.appkit.gson.immutable;

import com.google.common.collect.ImmutableSet;

import java.util.Collection;

class ImmutableSetDeserializer extends BaseCollectionDeserializer<ImmutableSet<?>> {
    @Override
    protected ImmutableSet<?> buildFrom(final Collection<?> aCollection) {
        return ImmutableSet.copyOf(aCollection);
    }
}
