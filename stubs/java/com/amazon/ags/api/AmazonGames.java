package com.amazon.ags.api;

import com.amazon.ags.api.leaderboards.LeaderboardsClient;

/** Stand-in for GameCircle's AmazonGames: the connected client's interface. */
public interface AmazonGames {
	LeaderboardsClient getLeaderboardsClient();
}
