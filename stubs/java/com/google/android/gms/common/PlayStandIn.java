/**
 * Test-only entry of the Play games stand-in (main code never calls it): the signed-in player,
 * the player's achievements and friends that a test gives, and what the clients sent to the service.
 */
package com.google.android.gms.common;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public final class PlayStandIn {
	public static Player player;
	public static final List<Achievement> achievements = new ArrayList<Achievement>();
	public static final List<Person> friends = new ArrayList<Person>();
	/** Requests sent, e.g. "unlockAchievement[ach1]", "submitScore[board1, 100]". */
	public static final List<String> sent = new ArrayList<String>();

	public static void signIn(String playerId, String displayName) {
		player = new Player(playerId, displayName);
	}

	/** Nobody signed in, nothing given or sent: call it before each test. */
	public static void reset() {
		player = null;
		achievements.clear();
		friends.clear();
		sent.clear();
	}
}
