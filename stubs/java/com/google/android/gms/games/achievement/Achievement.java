/** Stand-in for Play games' Achievement: a name and a state. */
package com.google.android.gms.games.achievement;

public class Achievement {
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int STATE_HIDDEN = 2;

	private final String m_name;
	private final int m_state;

	public Achievement(String name, int state) {
		m_name = name;
		m_state = state;
	}

	public String getName() {
		return m_name;
	}

	public int getState() {
		return m_state;
	}
}
