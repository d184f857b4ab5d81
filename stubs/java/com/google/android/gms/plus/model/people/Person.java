/** Stand-in for Google+'s Person: a friend's name, id and emails. */
package com.google.android.gms.plus.model.people;

import java.util.Arrays;
import java.util.List;

/**
 * The library declares Person and Emails as interfaces; here they are classes that tests build.
 */
public class Person {
	public static class Emails {
		private final String m_value;
		private final boolean m_primary;

		public Emails(String value, boolean primary) {
			m_value = value;
			m_primary = primary;
		}

		public String getValue() {
			return m_value;
		}

		public boolean isPrimary() {
			return m_primary;
		}
	}

	private final String m_id;
	private final String m_displayName;
	private final List<Emails> m_emails;

	public Person(String id, String displayName, Emails... emails) {
		m_id = id;
		m_displayName = displayName;
		m_emails = Arrays.asList(emails);
	}

	public String getId() {
		return m_id;
	}

	public String getDisplayName() {
		return m_displayName;
	}

	public boolean hasEmails() {
		return !m_emails.isEmpty();
	}

	public List<Emails> getEmails() {
		return m_emails;
	}
}
