/*
 * Gson-mapped sub-item of a timeline entry that holds only an activity name, with a helper that
 * compares names.
 */
package com.lanvalio.track.cloud;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import javax.annotation.Nonnull;

class CloudTrackerTimelineSubItem {

	/**
	 * Reusable type for deserializing a JSON array of sub-items.
	 */
	static final Type ListType =
			new TypeToken<List<CloudTrackerTimelineSubItem>>(){}.getType();

	/**
	 * Filled from the JSON key activity.
	 */
	@SerializedName("activity")
	private String name;

	// ----------------------------------------------------------------------
	// CONSTRUCTORS
	// ----------------------------------------------------------------------

	public CloudTrackerTimelineSubItem(@Nonnull final String name) {
		this.name = name;
	}

	// ----------------------------------------------------------------------
	// PACKAGE METHODS
	// ----------------------------------------------------------------------

	boolean hasName(@Nonnull final String name) {
		// Returns false for a null argument; otherwise true only when the argument equals the
		// stored name.
		return name != null && name.equals(this.name);
	}
}
