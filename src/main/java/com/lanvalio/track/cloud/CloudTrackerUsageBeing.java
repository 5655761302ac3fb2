/*
 * Usage metadata for a living being that adds a birthday, kept as a year-month-day string.
 */
package com.lanvalio.track.cloud;

import com.google.common.base.MoreObjects;

import java.util.Locale;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

public class CloudTrackerUsageBeing extends CloudTrackerUsageMeta {

	private String birthday = null; // string

	public CloudTrackerUsageBeing(@TrackerUsage @Nonnull final String usage) {
		super(usage);
	}

	public synchronized CloudTrackerUsageBeing setBirthDay(@Nonnull final DateTime date) {
		// Locale.US keeps the digits ASCII; the year is padded to four digits and the month and
		// day to two, so month 3 becomes 03.
		birthday = String.format(Locale.US, "%04d-%02d-%02d",
				date.getYear(), date.getMonthOfYear(), date.getDayOfMonth());

		return this;
	}

	public synchronized CloudTrackerUsageBeing setBirthDay(@Nonnull final String date) {
		// Stored exactly as given, with no format check.
		birthday = date;

		return this;
	}

	public String getBirthDay() {
		return birthday;
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public boolean hasBirthDay() {
		// Null and the empty string both count as no birthday.
		return !(birthday == null || birthday.isEmpty());
	}

	@Override
	@Nonnull
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("usage", getUsage())
				.add("name", getName())
				.add("birthday", getBirthDay()).toString();
	}
}
