/*
 * Usage metadata fixed to the bike usage, adding no fields of its own.
 */
package com.lanvalio.track.cloud;

public class CloudTrackerUsageBike extends CloudTrackerUsageMeta {

	public CloudTrackerUsageBike() {
		super(USAGE_BIKE);
	}
}
