/*
 * Usage metadata for a vehicle tracker that adds a type string and two alarm flags, with chainable
 * setters.
 */
package com.lanvalio.track.cloud;

import javax.annotation.Nonnull;

public class CloudTrackerUsageVehicle extends CloudTrackerUsageMeta {

	private String type = null; // string
	private boolean alarm = false;
	private boolean alarmStart = false;

	public CloudTrackerUsageVehicle() {
		super(USAGE_VEHICLE);
	}

	public CloudTrackerUsageVehicle setAlarm(final boolean alarmStatus) {
		alarm = alarmStatus;

		return this;
	}

	public boolean hasAlarm() {
		return alarm;
	}

	public CloudTrackerUsageVehicle setAlarmSmart(final boolean alarmStatus) {
		// Stores into alarmStart, the same field that hasAlarmSmart reads.
		alarmStart = alarmStatus;

		return this;
	}

	public boolean hasAlarmSmart() {
		return alarmStart;
	}

	public CloudTrackerUsageVehicle setType(@Nonnull final String type) {
		this.type = type;

		return this;
	}

	public String getType() {
		return type;
	}
}
