package com.lanvalio.cache;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to annotate a method to specify the way it accesses database
 * (only one).
 */
@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.SOURCE)
public @interface CacheDBAccess {

    /**
     * Defines the cache access type.
     */
    enum Type {
        /**
         * Defines a runtime cache access.
         */
        RUNTIME,

        /**
         * Defines a persistent cache access.
         */
        PERSISTENT,

        /**
         * Defines a lazy cache access.
         */
        LAZY
    }

    /**
     * Returns the configured DB Access type.
     */
    Type value() default Type.RUNTIME;
}
