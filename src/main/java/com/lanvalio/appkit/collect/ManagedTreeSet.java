package com.lanvalio.appkit.collect;

/**
 * This class is redirecting to the implementation of the super class.
 */
public class ManagedTreeSet<T> extends com.lanvalio.appkit.core.collect.ManagedTreeSet<T> {
}
