package com.amazon.ags.api;

/** Stand-in for GameCircle's AmazonGamesCallback: how initialize answers. */
public interface AmazonGamesCallback {
	void onServiceReady();

	void onServiceNotReady(AmazonGamesStatus reason);
}
