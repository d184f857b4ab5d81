package com.amazon.ags.api;

/** Stand-in for GameCircle's AmazonGamesFeature: the features an app asks for. */
public enum AmazonGamesFeature {
	Achievements, Whispersync, Leaderboards
}
