package com.lanvalio.appkit.gson.immutable;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.ImmutableSortedSet;
import com.google.gson.JsonDeserializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

/**
 * Helper class to simplify the registration of Guava's {@code Immutable .. } types.
 *
 * <em>Warning</em> Unserializing to {@code ImmutableMap} will fail if the Map contains a <b>null element</b>
 * as <em>Guava</em> disallows this on immutable collections. To be safe, use the generic immutable type from the following:
 *
 * <code>
 *    GsonBuilder builder = new GsonBuilder();
 *    builder.registerTypeAdapterFactory(new ImmutableTypeAdapterFactory());
 * </code>
 *
 * {@code ImmutableTypeAdapterFactory} uses the provided GSON context to provide an implementation that won't
 * fail when handling null values in collections or maps.
 *
 */
public class TypeAdapters {

    /**
     * Create a map with all Guava's {@code Immutable<xxxx>} collection with their corresponding deserializer.
     *
     * Use this method to handle detailed immutable precise type, not the common genericTypes.
     *
     * <em>Warning</em> Unserializing to {@code ImmutableMap} will fail if the Map contains a <b>null element</b>
     * as <em>Guava</em> disallows this on immutable collections. To be safe, use the generic immutable type from the following:
     *
     * <code>
     *    GsonBuilder builder = new GsonBuilder();
     *    builder.registerTypeAdapterFactory(new ImmutableTypeAdapterFactory());
     * </code>
     *
     * {@code ImmutableTypeAdapterFactory} uses the provided GSON context to provide an implementation that won't
     * fail when handling null values in collections or maps.
     */
    public static Map<Type, JsonDeserializer<?>> immutableTypeMap() {

        // Each call builds a new map and new deserializer instances, and the caller owns the
        // result. Capacity 5 matches the five entries.
        Map<Type, JsonDeserializer<?>> immutableTypes = new HashMap<>(5);

        // Keys are the concrete Guava classes. The deserializers cast the incoming type to
        // ParameterizedType, so they only handle values declared with type arguments.
        immutableTypes.put(ImmutableList.class, new ImmutableListDeserializer());
        immutableTypes.put(ImmutableSet.class,  new ImmutableSetDeserializer());
        immutableTypes.put(ImmutableMap.class,  new ImmutableMapDeserializer());
        immutableTypes.put(ImmutableSortedSet.class, new ImmutableSortedSetDeserializer());
        immutableTypes.put(ImmutableSortedMap.class, new ImmutableSortedMapDeserializer());
        return immutableTypes;
    }

    /**
     * Create a map with all Guava's {@code <xxxx>}  collection implementation that will
     * deserialize to {@code Immutable<xxxx>} collections.
     *
     * Using this method, all {@code List} type will be deserialized into any {@code Immutable List} implementation.
     * For detailed immutable type, see {@link TypeAdapters#immutableTypeMap()}.
     *
     * <em>Warning</em> Unserializing to {@code ImmutableMap} will fail if the Map contains a <b>null element</b>
     * as <em>Guava</em> disallows this on immutable collections. To be safe, use the generic immutable type from the following:
     *
     * <code>
     *    GsonBuilder builder = new GsonBuilder();
     *    builder.registerTypeAdapterFactory(new ImmutableTypeAdapterFactory());
     * </code>
     *
     * {@code ImmutableTypeAdapterFactory} uses the provided GSON context to provide an implementation that won't
     * fail when handling null values in collections or maps.
     */
    public static Map<Type, JsonDeserializer<?>> immutableImplementationMap() {

        Map<Type, JsonDeserializer<?>> immutableTypes = new HashMap<>(5);

        // The JDK interfaces map to the same deserializers, so values declared as List, Set, Map,
        // SortedSet or SortedMap come back as Guava immutable instances, with the same null
        // restriction described above.
        immutableTypes.put(List.class, new ImmutableListDeserializer());
        immutableTypes.put(Set.class,  new ImmutableSetDeserializer());
        immutableTypes.put(Map.class,  new ImmutableMapDeserializer());
        immutableTypes.put(SortedSet.class, new ImmutableSortedSetDeserializer());
        immutableTypes.put(SortedMap.class, new ImmutableSortedMapDeserializer());

        return immutableTypes;
    }

}
