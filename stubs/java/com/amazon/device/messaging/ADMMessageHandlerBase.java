/** Stand-in for Amazon's ADMMessageHandlerBase: dispatches the ADM registration and message intents, keeping the registration id for ADM.getRegistrationId. */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {
	protected ADMMessageHandlerBase(String name) {
		super(name);
	}

	protected abstract void onMessage(Intent intent);

	protected abstract void onRegistrationError(String error);

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String registrationId);

	@Override
	public final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if ("com.amazon.device.messaging.intent.REGISTRATION".equals(action)) {
			String regId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			String unregistered = intent.getStringExtra("unregistered");
			if (error != null) {
				onRegistrationError(error);
			} else if (unregistered != null) {
				ADM.prefs(this).edit().remove("registration_id").commit();
				onUnregistered(unregistered);
			} else if (regId != null) {
				ADM.prefs(this).edit().putString("registration_id", regId).commit();
				onRegistered(regId);
			}
		} else if ("com.amazon.device.messaging.intent.RECEIVE".equals(action)) {
			onMessage(intent);
		}
	}
}
