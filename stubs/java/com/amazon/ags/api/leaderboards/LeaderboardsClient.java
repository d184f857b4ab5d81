package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;

/** Stand-in for GameCircle's LeaderboardsClient: submits scores, shows the leaderboards overlay. */
public interface LeaderboardsClient {
	AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score);

	void showLeaderboardsOverlay();
}
