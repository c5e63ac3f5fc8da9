package com.appbrain;

/**
 * Stand-in for the AppBrain ad SDK, which no registry serves: the ad placements that AllNews names.
 */
public enum AdId {
	EXIT
}
