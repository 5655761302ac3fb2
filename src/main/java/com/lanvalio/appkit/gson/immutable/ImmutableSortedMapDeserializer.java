/*
 * Copies the read map into an ImmutableSortedMap ordered by the keys' natural order. The raw cast
 * is needed because the key type is unknown.
 */
package com.lanvalio.appkit.gson.immutable;

import com.google.common.collect.ImmutableSortedMap;

import java.util.Map;

class ImmutableSortedMapDeserializer extends BaseMapDeserializer<ImmutableSortedMap<?, ?>> {
    @Override
    @SuppressWarnings("unchecked")
    protected ImmutableSortedMap<?, ?> buildFrom(final Map<?, ?> map) {
        return ImmutableSortedMap.copyOf((Map) map);
    }
}
