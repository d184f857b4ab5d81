package com.amazon.ags.api;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Stand-in for GameCircle's AmazonGamesClient. The service is not rebuilt: it answers as for a
 * player who has not opted in, unless a test's own call sets another status. Requests sent are
 * kept in `sent` as "name[arg, ...]"; overlays start an OVERLAY intent naming the screen.
 */
public class AmazonGamesClient implements AmazonGames, AchievementsClient, LeaderboardsClient {
	public static final String OVERLAY = "com.amazon.ags.OVERLAY";
	public static final String EXTRA_SCREEN = "screen";
	private static AmazonGamesClient instance;
	private static AmazonGamesStatus status = AmazonGamesStatus.SERVICE_NOT_OPTED_IN;
	private static boolean error;

	public final EnumSet<AmazonGamesFeature> features;
	public final List<String> sent = new ArrayList<String>();
	private final Application app;

	private AmazonGamesClient(Application app, EnumSet<AmazonGamesFeature> features) {
		this.app = app;
		this.features = features;
	}

	public static AmazonGamesClient initialize(Application app, final AmazonGamesCallback callback,
			EnumSet<AmazonGamesFeature> features) {
		instance = new AmazonGamesClient(app, features);
		final AmazonGamesStatus answer = status;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (answer == AmazonGamesStatus.SERVICE_CONNECTED)
					callback.onServiceReady();
				else
					callback.onServiceNotReady(answer);
			}
		});
		return instance;
	}

	public static AmazonGamesClient getInstance() {
		return instance;
	}

	public AchievementsClient getAchievementsClient() {
		return this;
	}

	public LeaderboardsClient getLeaderboardsClient() {
		return this;
	}

	public AGResponseHandle<RequestResponse> updateProgress(String achievementId, float percent,
			Object... developerPayload) {
		sent.add("updateProgress[" + achievementId + ", " + percent + "]");
		return new AGResponseHandle<RequestResponse>(new RequestResponse(error));
	}

	public AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score) {
		sent.add("submitScore[" + leaderboardId + ", " + score + "]");
		return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse(error));
	}

	public void showAchievementsOverlay() {
		overlay("achievements");
	}

	public void showLeaderboardsOverlay() {
		overlay("leaderboards");
	}

	private void overlay(String screen) {
		app.startActivity(new Intent(OVERLAY).putExtra(EXTRA_SCREEN, screen)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Test only: the status the service answers the next initialize with. */
	public static void testStatus(AmazonGamesStatus s) {
		status = s;
	}

	/** Test only: whether requests answer with an error. */
	public static void testError(boolean e) {
		error = e;
	}

	/** Test only: back to no client, not opted in, no errors. */
	public static void reset() {
		instance = null;
		status = AmazonGamesStatus.SERVICE_NOT_OPTED_IN;
		error = false;
	}
}
