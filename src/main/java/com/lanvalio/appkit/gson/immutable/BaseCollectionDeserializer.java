package com.lanvalio.appkit.gson.immutable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Base for Gson deserializers that read JSON as a plain collection of the target's element type,
 * then let a subclass rebuild it as the target type.
 */
abstract class BaseCollectionDeserializer<E> implements JsonDeserializer<E> {
    /**
     * The target type must be parameterized, e.g. ImmutableList<String>. A raw type makes the cast
     * throw ClassCastException.
     */
    @Override
    public E deserialize(JsonElement json,
            Type type,
            JsonDeserializationContext context
    ) throws JsonParseException {
        // Get the generic type from class, then build a nominal collection type
        Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
        // Gson fills this collection type, using whatever adapter it has for the element type.
        Type listType = Types.collectionOf(elementType).getType();
        // Return the provided generic collection as its immutable version
        return buildFrom((Collection<?>) context.deserialize(json, listType));
    }

    // provide the implementation to convert a collection to its actual immutable implementation
    protected abstract E buildFrom(Collection<?> aCollection);
}
