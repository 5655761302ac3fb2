package com.lanvalio.appkit;

/**
 * This class is redirecting to the implementation of the super class.
 */
public class ManagedSortedSetMultimap<K extends Comparable, V extends Comparable>
    extends com.lanvalio.appkit.core.collect.ManagedSortedSetMultimap<K, V> {
}
