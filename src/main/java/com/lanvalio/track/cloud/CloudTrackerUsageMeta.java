/*
 * Base usage metadata for a tracker: a fixed usage string chosen from the USAGE constants, plus an
 * optional name, icon ID and image. Subclasses fix or extend the usage, and the setters return
 * this for chaining.
 */
package com.lanvalio.track.cloud;

import com.google.common.base.MoreObjects;
import com.lanvalio.track.constants.TrackerIcons;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CloudTrackerUsageMeta {

	/**
	 * Source-only marker for strings meant to be one of the USAGE constants; nothing enforces it
	 * at compile time or at runtime.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface TrackerUsage {}

	/**
	 * The undefined usage is the empty string, which hasUsageNullOrEmpty reports as missing.
	 */
	public static final String USAGE_UND = "";
	public static final String USAGE_PERSON = "person";
	public static final String USAGE_CHILD = "child";
	public static final String USAGE_BIKE = "bike";
	public static final String USAGE_MOTO = "moto";
	public static final String USAGE_CAT = "cat";
	public static final String USAGE_DOG = "dog";
	public static final String USAGE_PET = "pet";
	public static final String USAGE_VEHICLE = "vehicle";
	public static final String USAGE_TOOL = "tool";
	public static final String USAGE_OTHER = "other";

	private final String usage; // string
	private String name = null;
	private byte[] imageData = null;
	/**
	 * Zero until setIconID is called; getIconRes resolves it through TrackerIcons.
	 */
	private int iconID = 0;

	public CloudTrackerUsageMeta(@TrackerUsage @Nonnull final String usage) {
		super();

		this.usage = usage;
	}

	@TrackerUsage
	@Nullable
	public String getUsage() {
		return usage;
	}

	public boolean hasUsageNullOrEmpty() {
		return usage == null || usage.isEmpty();
	}

	public synchronized CloudTrackerUsageMeta setName(@Nonnull final String name) {
		this.name = name;

		return this;
	}

	public String getName() {
		return name;
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public boolean hasName() {
		return !(name == null || name.isEmpty());
	}

	public synchronized CloudTrackerUsageMeta setIconID(final int iconID) {
		this.iconID = iconID;

		return this;
	}

	public int getIconID() {
		return iconID;
	}

	public int getIconRes() {
		return TrackerIcons.getIconRes(iconID);
	}

	public synchronized CloudTrackerUsageMeta setImageData(@Nonnull final byte[] imageData) {
		// The array reference is kept, not copied, so later changes made by the caller show here.
		this.imageData = imageData;

		return this;
	}

	public byte[] getImageData() { return imageData; }

	public boolean hasImage() {
		// Null and zero-length arrays both count as no image.
		return !(imageData == null || imageData.length <= 0);
	}

	@Override
	@Nonnull
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("usage", usage)
				.add("name", name)
				.add("icon", iconID).toString();
	}
}
