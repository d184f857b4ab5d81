/** Stand-in for Play games' GamesClient: the player, achievements and leaderboards of the Play games service. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.PlayStandIn;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;

import java.util.ArrayList;

public class GamesClient extends GooglePlayServicesClient {
	public GamesClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		super(callbacks, failedListener);
	}

	/**
	 * None of these methods checks isConnected(); the library's client throws
	 * IllegalStateException when used unconnected.
	 */
	public Player getCurrentPlayer() {
		return PlayStandIn.player;
	}

	public void loadAchievements(final OnAchievementsLoadedListener listener) {
		final AchievementBuffer buffer = new AchievementBuffer(new ArrayList<Achievement>(PlayStandIn.achievements));
		post(new Runnable() {
			public void run() {
				listener.onAchievementsLoaded(0, buffer);
			}
		});
	}

	/**
	 * Only recorded in PlayStandIn.sent; later loads show no change.
	 */
	public void unlockAchievement(String id) {
		PlayStandIn.sent.add("unlockAchievement[" + id + "]");
	}

	public void submitScore(String leaderboardId, long score) {
		PlayStandIn.sent.add("submitScore[" + leaderboardId + ", " + score + "]");
	}

	public Intent getAchievementsIntent() {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
	}
}
