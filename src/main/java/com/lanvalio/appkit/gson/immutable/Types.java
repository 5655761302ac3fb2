package com.lanvalio.appkit.gson.immutable;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;

/**
 * Nominal (mutable) collection types that Gson knows how to fill, for a given element type.
 */
final class Types {

    private Types() {
    }

    /**
     * Gson fills the Collection interface type with an ArrayList, which the deserializer then
     * copies.
     */
    static TypeToken<?> collectionOf(final Type elementType) {
        return TypeToken.getParameterized(Collection.class, elementType);
    }

    /**
     * A plain mutable HashMap that Gson can fill before the immutable copy is made.
     */
    static TypeToken<?> hashmapOf(final Type keyType, final Type valueType) {
        return TypeToken.getParameterized(HashMap.class, keyType, valueType);
    }
}
