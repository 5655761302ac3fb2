/*
 * Usage metadata fixed to the moto usage, adding no fields of its own.
 */
package com.lanvalio.track.cloud;

public class CloudTrackerUsageMoto extends CloudTrackerUsageMeta {

	public CloudTrackerUsageMoto() {
		super(USAGE_MOTO);
	}
}
