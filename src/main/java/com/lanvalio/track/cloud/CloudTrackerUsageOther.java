/*
 * Usage metadata fixed to the other usage, adding no fields of its own.
 */
package com.lanvalio.track.cloud;

public class CloudTrackerUsageOther extends CloudTrackerUsageMeta {

	public CloudTrackerUsageOther() {
		super(USAGE_OTHER);
	}
}
