/** Stand-in for Google+'s PlusClient: the people in the signed-in player's circles. */
package com.google.android.gms.plus;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.PlayStandIn;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;

public class PlusClient extends GooglePlayServicesClient {
	public interface OnPeopleLoadedListener {
		void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken);
	}

	public PlusClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		super(callbacks, failedListener);
	}

	/** All of them in one page: nextPageToken is null. */
	public void loadVisiblePeople(final OnPeopleLoadedListener listener, String pageToken) {
		// pageToken is ignored and the status is always SUCCESS, whereas the library returns
		// results in pages.
		final PersonBuffer buffer = new PersonBuffer(new ArrayList<Person>(PlayStandIn.friends));
		post(new Runnable() {
			public void run() {
				listener.onPeopleLoaded(new ConnectionResult(ConnectionResult.SUCCESS), buffer, null);
			}
		});
	}
}
