/** Stand-in for Google+'s PersonBuffer: the people a load gave. */
package com.google.android.gms.plus.model.people;

import java.util.List;

public class PersonBuffer {
	private final List<Person> m_items;

	public PersonBuffer(List<Person> items) {
		m_items = items;
	}

	public int getCount() {
		return m_items.size();
	}

	public Person get(int i) {
		return m_items.get(i);
	}

	public void close() {
		m_items.clear();
	}
}
