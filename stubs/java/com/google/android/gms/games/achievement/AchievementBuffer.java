/** Stand-in for Play games' AchievementBuffer: the achievements a load gave. */
package com.google.android.gms.games.achievement;

import java.util.List;

public class AchievementBuffer {
	private final List<Achievement> m_items;

	public AchievementBuffer(List<Achievement> items) {
		m_items = items;
	}

	public int getCount() {
		return m_items.size();
	}

	public Achievement get(int i) {
		return m_items.get(i);
	}

	public void close() {
		m_items.clear();
	}
}
