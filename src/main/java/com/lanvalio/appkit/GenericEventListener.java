package com.lanvalio.appkit;

/**
 * Used to identify an event listener
 */
public interface GenericEventListener extends com.lanvalio.appkit.core.GenericEventListener
{
}
