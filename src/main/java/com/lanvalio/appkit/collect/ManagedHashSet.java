package com.lanvalio.appkit.collect;

/**
 * This class is redirecting to the implementation of the super class.
 */
public class ManagedHashSet<T> extends com.lanvalio.appkit.core.collect.ManagedHashSet<T> {
}
