/*
 * Copies the map read by BaseMapDeserializer into an ImmutableMap, keeping its iteration order. A
 * null key or value throws.
 */
package com.lanvalio.appkit.gson.immutable;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

class ImmutableMapDeserializer extends BaseMapDeserializer<ImmutableMap<?, ?>> {
    @Override
    protected ImmutableMap<?, ?> buildFrom(final Map<?, ?> map) {
        return ImmutableMap.copyOf(map);
    }
}
