package com.tellenia.PureChess;

import static com.google.android.gms.common.PlayStandIn.*;
import static com.google.android.gms.games.achievement.Achievement.*;
import static engine.Engine.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.Person.Emails;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class PlayGamesTest extends AppTest {
	private void play() {
		google();
		install("com.google.android.gms");
		start();
	}

	private void signedIn() {
		signIn("p1", "Ann");
		gameServices.signInGameServices(false);
		idle();
	}

	private IntentForResult next() {
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	// The player's sign-in reaches the engine with the achievements' states and the friends' emails.
	@Test
	public void signInLoadsPlayer() {
		play();
		achievements.addAll(asList(new Achievement("a", STATE_UNLOCKED), new Achievement("b", STATE_REVEALED),
				new Achievement("c", STATE_HIDDEN)));
		friends.addAll(asList(new Person("f1", "Bo", new Emails("x@b", false), new Emails("y@b", true)),
				new Person("f2", "Cy", new Emails("z@b", false)), new Person("f3", "Di")));
		signedIn();
		// The slice starts at signInSuccessful to skip startup calls. Achievements are reported by
		// index, with true only for the unlocked one. A friend's email is the one flagged true
		// (y@b over x@b), or a sole email whatever its flag (z@b); a friend with no email gets an
		// empty string.
		assertEquals(asList("signInSuccessful[]", "updateAchievement[0, true]", "updateAchievement[1, false]",
				"updateAchievement[2, false]", "addFriend[Bo, f1, y@b]", "addFriend[Cy, f2, z@b]", "addFriend[Di, f3, ]"),
				calls.subList(calls.indexOf("signInSuccessful[]"), calls.size()));
		assertTrue(gameServices.isSignedInToGameServices());
		assertEquals("Ann", gameServices.getPlayerDisplayName());
		assertEquals("p1", gameServices.getPlayerID());
		assertEquals("GEN_TROPHY_GOOGLEPLAYLOGIN", gameServices.getSignInMessage());
	}

	// Without a player the user's sign-in goes through the sign-in screen; an auto sign-in fails silently.
	@Test
	public void signInWithoutPlayer() {
		play();
		gameServices.signInGameServices(false);
		idle();
		// The user's sign-in opens the sign-in screen for a result, and cancelling it reports
		// signInFailed with false.
		IntentForResult r = next();
		assertEquals(9001, r.requestCode);
		shadowOf(activity).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(asList("signInFailed[false]"), callsTo("signInFailed"));
		// The auto sign-in (true) opens no screen and reports signInFailed with true.
		gameServices.signInGameServices(true);
		idle();
		assertNull(next());
		assertEquals(asList("signInFailed[false]", "signInFailed[true]"), callsTo("signInFailed"));
		assertFalse(gameServices.isSignedInToGameServices());
		assertEquals("", gameServices.getPlayerID());
		gameServices.signInGameServices(false);
		idle();
		// Setting a player before the screen's OK result lets that result complete the sign-in.
		signIn("p1", "Ann");
		shadowOf(activity).receiveResult(next().intent, Activity.RESULT_OK, null);
		idle();
		assertEquals("signInSuccessful[]", calls.get(calls.size() - 1));
		assertTrue(gameServices.isSignedInToGameServices());
	}

	// Without Play services: not available, and the sign-in message says so as a toast.
	@Test
	public void playServicesMissing() {
		// Play's store and framework are installed but not the games package: the Google flavour
		// without Play services.
		google();
		start();
		assertFalse(gameServices.isAvailable());
		String s = gameServices.getSignInMessage();
		assertEquals("CHESS_UI_MISC_GOOGLEPLAY-NOTAVAILABLE", s);
		gameServices.displaySignInMessage(s);
		idle();
		assertEquals(s, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void achievements() {
		play();
		// Before sign-in an award sends nothing; after it, the unlock is sent using the second
		// argument.
		gameServices.awardAchievement("a", "pa");
		assertTrue(sent.isEmpty());
		signedIn();
		gameServices.awardAchievement("a", "pa");
		assertEquals(asList("unlockAchievement[pa]"), sent);
		gameServices.showAchievements();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", next().intent.getAction());
	}

	// The achievements screen covers the game, which Android stops; back again, the player is signed in.
	@Test
	public void signedInAfterStopAndStart() {
		play();
		signedIn();
		gameServices.showAchievements();
		controller.pause().stop().restart().start().resume();
		idle();
		gameServices.awardAchievement("a", "pa");
		gameServices.uploadToLeaderboard("b1", 42);
		assertEquals(asList("unlockAchievement[pa]", "submitScore[b1, 42]"), sent);
		assertEquals("Ann", gameServices.getPlayerDisplayName());

		// Signed out meanwhile: the sign-in fails silently and turns the services off.
		controller.pause().stop();
		// Clearing the player while the activity is stopped makes the sign-in on return fail.
		player = null;
		controller.restart().start().resume();
		idle();
		assertEquals(asList("signInFailed[true]"), callsTo("signInFailed"));
		assertFalse(gameServices.isSignedInToGameServices());
	}

	@Test
	public void leaderboards() {
		play();
		signedIn();
		gameServices.uploadToLeaderboard("b1", 42);
		assertEquals(asList("submitScore[b1, 42]"), sent);
		gameServices.showLeaderboard("b1");
		// The leaderboard screen is requested with the id as an extra.
		assertEquals("b1", next().intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
	}
}
