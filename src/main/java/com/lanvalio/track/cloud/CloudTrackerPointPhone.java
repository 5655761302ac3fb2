/*
 * Holds a location sample taken on the phone in the shape Gson serializes as the upload body. The
 * time is kept twice: as a string, which is serialized, and as transient epoch milliseconds, which
 * stay local.
 */
package com.lanvalio.track.cloud;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

final class CloudTrackerPointPhone {

	private final double lat;
	private final double lng;
	private final String  trigger;
	private final double  precision;
	/**
	 * Stored as a string for Gson serialization
	 */
	private final String  datetime;
	/* UTC timestamp in ms */
	private final transient long timestamp;

	CloudTrackerPointPhone(double lat, double lng, double precision, DateTime datetime, String trigger) {
		this.lat = lat;
		this.lng = lng;
		this.trigger = trigger;
		this.precision = precision;
		// DateTime.toString gives an ISO-8601 text that keeps the zone of the DateTime passed in.
		this.datetime = datetime.toString();
		this.timestamp = datetime.getMillis();
	}

	CloudTrackerPointPhone (double lat, double lng, double precision) {
		// Stamps the sample with the current UTC time and the trigger "phone".
		this( lat, lng, precision, DateTime.now(DateTimeZone.UTC), "phone");
	}

	double getLatitude() {
		return lat;
	}
	double getLongitude() {
		return lng;
	}

	double getPrecision() {
		return precision;
	}

	String getDatetime() {
		return datetime;
	}

	long getTimestamp() {
		return timestamp;
	}

	DateTime getTime() {
		// Rebuilt from the stored milliseconds in UTC, so the zone of the original DateTime is not
		// kept.
		return new DateTime(timestamp, DateTimeZone.UTC);
	}

	String getTrigger() {
		return trigger;
	}
}
