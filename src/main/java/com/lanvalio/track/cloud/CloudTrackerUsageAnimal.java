/*
 * Usage metadata for an animal tracker that adds breed and weight to the being fields. It offers
 * chainable setters and dog or cat checks.
 */
package com.lanvalio.track.cloud;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;

public class CloudTrackerUsageAnimal extends CloudTrackerUsageBeing {

	private String breed = null; // string

	private float weight = 0.0f;

	public CloudTrackerUsageAnimal(@TrackerUsage @Nonnull final String usage) {
		super(usage);
	}

	/**
	 * Setters return this, so calls can be chained after construction.
	 */
	public synchronized CloudTrackerUsageAnimal setBreed(@Nonnull final String breed) {
		this.breed = breed;

		return this;
	}

	public String getBreed() {
		return breed;
	}

	public synchronized CloudTrackerUsageAnimal setWeight(final float weight) {
		this.weight = weight;

		return this;
	}

	public float getWeight() {
		return weight;
	}

	public boolean isDog() {
		// Compares against the constant, so a null usage gives false rather than throwing.
		return USAGE_DOG.equals(getUsage());
	}

	public boolean isCat() {
		return USAGE_CAT.equals(getUsage());
	}

	@Override
	@Nonnull
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("usage", getUsage())
				.add("name", getName())
				.add("birthday", getBirthDay())
				.add("breed", breed)
				.add("weight", weight).toString();
	}
}
