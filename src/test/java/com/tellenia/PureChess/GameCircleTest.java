package com.tellenia.PureChess;

import static com.amazon.ags.api.AmazonGamesClient.*;
import static com.amazon.ags.api.AmazonGamesFeature.*;
import static com.amazon.ags.api.AmazonGamesStatus.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.amazon.ags.api.AmazonGamesStatus;
import com.tellenia.Mantis.GameServices;

import engine.Engine;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class GameCircleTest extends AppTest {
	private GameServices on(AmazonGamesStatus s) {
		testStatus(s);
		start();
		return Engine.gameServices;
	}

	private List<String> screens() {
		List<String> l = new ArrayList<String>();
		// Drains every started activity and keeps only overlay intents. Putting each at the front
		// reverses the order in which the shadow hands them out.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			if (OVERLAY.equals(i.getAction()))
				l.add(0, i.getStringExtra(EXTRA_SCREEN));
		return l;
	}

	/**
	 * Makes one of each call, then idles so posted work finishes before the checks.
	 */
	private static void all(GameServices g) {
		g.awardAchievement("ach1", "sku1");
		g.showAchievements();
		g.signInGameServices(false);
		g.uploadToLeaderboard("lb1", 42);
		g.showLeaderboard("lb1");
		idle();
	}

	// ready: achievements and leaderboards asked for; enabled, signed in, available once ready only
	@Test
	public void ready() {
		testStatus(SERVICE_CONNECTED);
		// The activity is only created, not started, so the wrapper's state can be checked both
		// before and after the main looper runs.
		Robolectric.buildActivity(MantisWrapper.class).create();
		GameServices g = Engine.gameServices;
		assertFalse(g.areAchievementsEnabled() || g.isSignedInToGameServices() || g.isAvailable());
		idle();
		assertTrue(g.areAchievementsEnabled() && g.isSignedInToGameServices() && g.isAvailable());
		assertEquals(EnumSet.of(Achievements, Leaderboards), getInstance().features);
	}

	// achievements when ready: progress 100; showAchievements and sign-in show the overlay
	@Test
	public void achievements() {
		GameServices g = on(SERVICE_CONNECTED);
		g.awardAchievement("ach1", "sku1");
		g.showAchievements();
		g.signInGameServices(true);
		assertEquals(asList("updateProgress[ach1, 100.0]"), getInstance().sent);
		assertEquals(asList("achievements", "achievements"), screens());
	}

	// leaderboards when ready: score submitted (an error answer only logged), overlay shown
	@Test
	public void leaderboards() {
		GameServices g = on(SERVICE_CONNECTED);
		testError(true);
		g.uploadToLeaderboard("lb1", 42);
		g.showLeaderboard("lb1");
		idle();
		assertEquals(asList("submitScore[lb1, 42]"), getInstance().sent);
		assertEquals(asList("leaderboards"), screens());
	}

	// plain answer, not opted in: overlays and scores go, achievement progress does not
	@Test
	public void notOptedIn() {
		start();
		all(Engine.gameServices);
		assertEquals(asList("submitScore[lb1, 42]"), getInstance().sent);
		assertEquals(asList("achievements", "achievements", "leaderboards"), screens());
	}

	// any other status: nothing sent, no overlay
	@Test
	public void cannotBind() {
		all(on(CANNOT_BIND));
		assertEquals(asList(), getInstance().sent);
		assertEquals(asList(), screens());
	}
}
