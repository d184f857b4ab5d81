/*
 * Checks push messaging on both Google's GCM and Amazon's ADM paths. Starting the activity sends
 * the register request. deliver() plays a broadcast through the app's receiver and the intent
 * service it starts, so answers and messages reach DeviceMessagingService's static state,
 * notifications and toasts. The action prefix chooses the path. ADM messages carry an MD5 checksum
 * computed over the key:value pairs sorted by key.
 */
package com.tellenia.PureChess;

import static com.tellenia.Mantis.DeviceMessagingService.*;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildService;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.tellenia.Mantis.ADMChecksumHelper;
import com.tellenia.Mantis.ADMResponseHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class PushTest extends AppTest {
	static final String G = "com.google.android.c2dm.intent.", A = "com.amazon.device.messaging.intent.";

	/**
	 * Extras come as key, value pairs, so kv must have an even length. Started services are
	 * cleared first, so the one read back is the service the receiver just started. Its
	 * onHandleIntent is then run by hand: GCMIntentService for the G prefix, ADMResponseHandler
	 * otherwise.
	 */
	void deliver(String action, String... kv) {
		Intent i = new Intent(action).addCategory(app.getPackageName());
		for (int k = 0; k < kv.length; k += 2)
			i.putExtra(kv[k], kv[k + 1]);
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(i);
		idle();
		Intent s = shadowOf(app).getNextStartedService();
		if (action.startsWith(G))
			buildService(GCMIntentService.class, s).create().get().onHandleIntent(s);
		else
			buildService(ADMResponseHandler.class, s).create().get().onHandleIntent(s);
		idle();
	}

	/**
	 * The app's notification under APP_NOTIFICATION_ID, or null once it has been cancelled or if
	 * it was never posted.
	 */
	Notification shown() {
		return shadowOf((NotificationManager) app.getSystemService("notification")).getNotification(APP_NOTIFICATION_ID);
	}

	// GCM: register asks with the sender id, the answer registers, a later start reuses the stored id.
	@Test
	public void gcmRegister() {
		google();
		start();
		// The first started service is the register request to Google's services framework.
		Intent r = shadowOf(app).getNextStartedService();
		assertEquals(G + "REGISTER", r.getAction());
		assertEquals("com.google.android.gsf", r.getPackage());
		assertEquals("YOUR_GCM_SENDER_ID", r.getStringExtra("sender"));
		deliver(G + "REGISTRATION", "registration_id", "id1");
		assertTrue(isRegistered() && isEnabled());
		assertEquals("id1", getDeviceCode());
		assertEquals("android-google", getDeviceType());
		// With the static id cleared and the activity rebuilt, no new register request goes out
		// and the id still comes back as id1, so it is kept beyond the static field.
		controller.pause().stop().destroy();
		s_registrationID = "";
		start();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("id1", getDeviceCode());
	}

	// GCM: a message shows a notification opening MantisWrapper from_notification, and a toast.
	@Test
	public void gcmMessage() {
		google();
		start();
		deliver(G + "RECEIVE", "message", "Your move");
		Notification n = shown();
		assertEquals("Your move", n.extras.getString(Notification.EXTRA_TEXT));
		Intent t = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MantisWrapper.class.getName(), t.getComponent().getClassName());
		assertEquals(1, t.getIntExtra(STARTUPKEY, 0));
		assertEquals("Your move", ShadowToast.getTextOfLatestToast());
	}

	// GCM: an error or an unregistration turns messaging off.
	@Test
	public void gcmOff() {
		google();
		start();
		deliver(G + "REGISTRATION", "registration_id", "id1");
		// An error answer after a good registration disables messaging, and so does an
		// unregistered answer after re-registering.
		deliver(G + "REGISTRATION", "error", "ACCOUNT_MISSING");
		assertFalse(isEnabled());
		deliver(G + "REGISTRATION", "registration_id", "id1");
		deliver(G + "REGISTRATION", "unregistered", "x");
		assertFalse(isEnabled());
	}

	// ADM: a supported device registers; the answer stores the id and enables, an error disables.
	@Test
	public void admRegister() {
		// Declaring an ADM service that handles the register action makes the device count as
		// supported.
		ComponentName c = new ComponentName("com.amazon.device.messaging", "Adm");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(c);
		shadowOf(app.getPackageManager()).addIntentFilterForService(c, new IntentFilter(A + "REGISTER"));
		start();
		assertEquals(A + "REGISTER", shadowOf(app).getNextStartedService().getAction());
		deliver(A + "REGISTRATION", "registration_id", "a1");
		assertTrue(isEnabled());
		assertEquals("a1", getDeviceCode());
		deliver(A + "REGISTRATION", "error", "ERROR_SERVICE_NOT_AVAILABLE");
		assertFalse(isEnabled());
	}

	// ADM: a message (md5 checked, mismatch only logged) notifies and toasts; tapping it or the resumed activity's receiver cancels it.
	@Test
	public void admMessage() throws Exception {
		start();
		// Pausing first means the activity is not resumed, so the message leaves a notification.
		controller.pause();
		deliver(A + "RECEIVE", "message", "Hi", "timeStamp", "7", "adm_message_md5", "bad");
		Notification n = shown();
		assertEquals("Hi", ShadowToast.getTextOfLatestToast());
		Intent t = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MantisWrapper.class.getName(), t.getComponent().getClassName());
		assertEquals("7", t.getStringExtra("timeStamp"));
		assertEquals(1, t.getIntExtra(STARTUPKEY, 0));
		// Delivering the tap intent and resuming removes the notification.
		controller.newIntent(t).resume();
		assertNull(shown());
		// While the activity is resumed, a message toasts but leaves no notification. Its checksum
		// over the sorted pairs matches, so the log holds exactly one failure, from the earlier
		// bad message.
		deliver(A + "RECEIVE", "message", "Yo", "timeStamp", "8", "adm_message_md5", md5("message:Yo,timeStamp:8"));
		assertNull(shown());
		assertEquals("Yo", ShadowToast.getTextOfLatestToast());
		int bad = 0;
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("ADMResponseHandler"))
			bad += l.msg.contains("failure") ? 1 : 0;
		assertEquals(1, bad);
	}

	/**
	 * Base64 of the MD5 of the UTF-8 bytes, the form the checksum helper's output is compared
	 * against.
	 */
	static String md5(String s) throws Exception {
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
	}

	// The checksum sorts the pairs by key.
	@Test
	public void checksum() throws Exception {
		Map<String, String> m = new LinkedHashMap<String, String>();
		// z is inserted first so the expected string shows the sort, and é checks non-ASCII text.
		m.put("z", "é");
		m.put("a", "1");
		assertEquals(md5("a:1,z:é"), new ADMChecksumHelper().calculateChecksum(m));
	}
}
