package com.lanvalio.appkit.core;

/**
 * A {@link GenericEventListener} is usually merged with a Class extending a {@link
 * GenericEventDispatcher} offering a structure to listen into events.
 * The implemented listener methods are usually called by the {@link GenericEventDispatcher}
 * from the {@link GenericEventDispatcher} associated Thread, not the caller thread.
 */
public interface GenericEventListener {
}
