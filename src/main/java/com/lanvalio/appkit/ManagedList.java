package com.lanvalio.appkit;

/**
 * This class is redirecting to the implementation of the super class.
 */
public abstract class ManagedList<T> extends com.lanvalio.appkit.core.collect.ManagedList<T> {
}
