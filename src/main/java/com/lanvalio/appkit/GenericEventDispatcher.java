package com.lanvalio.appkit;

import android.os.Looper;

/**
 * @see GenericEventListener
 * A Handler lite implementation working with GenericEventListener derived interfaces
 * This aims at simplifying the pattern:<br>
 * (i) Create a Listener interface that extends {@link com.lanvalio.appkit.core.GenericEventListener} or one of its children.<br>
 * (ii) Create a class that extends this class<br>
 * (iii) Implement the event dispatching just as if you were using a Handler.
 */
@SuppressWarnings({"unused", "JavadocReference"})
public abstract class GenericEventDispatcher
        <T extends GenericEventListener> extends com.lanvalio.appkit.core.GenericEventDispatcher<T>
{
    // The no-arg form leaves the choice of looper to the core dispatcher.
    public GenericEventDispatcher()
    {
        super();
    }

    // Events are handled on the given looper, as with a Handler.
    public GenericEventDispatcher(Looper _looper)
    {
        super(_looper);
    }
}
