package com.lanvalio.appkit;

/**
 * This class is redirecting to the implementation of the super class.
 */
public class ManagedListMultimap<K, V> extends com.lanvalio.appkit.core.collect.ManagedListMultimap<K, V> {
}
