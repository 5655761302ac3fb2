/*
 * Declares no members of its own and inherits everything from CloudDeviceRegisterListener.
 */
package com.lanvalio.cloud;

public interface CloudDeviceEventListener extends CloudDeviceRegisterListener {
}
