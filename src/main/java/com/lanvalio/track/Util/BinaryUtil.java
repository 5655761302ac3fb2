package com.lanvalio.track.Util;

/**
 * This class is redirecting to the implementation of the super class.
 */
public class BinaryUtil extends com.lanvalio.ble.track.BinaryUtil {
}
