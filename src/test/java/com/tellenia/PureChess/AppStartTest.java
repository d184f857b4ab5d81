package com.tellenia.PureChess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellenia.Mantis.AmazonStore;
import com.tellenia.Mantis.AppStore;
import com.tellenia.Mantis.GooglePlayServices;
import com.tellenia.Mantis.GoogleStore;
import com.tellenia.Mantis.MantisRaw;
import com.tellenia.Mantis.MantisSurfaceTexture;
import com.tellenia.Mantis.RateMe;

import engine.Engine;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Proxy;
import java.util.Arrays;

public class AppStartTest extends AppTest {
	/**
	 * The game's root layout: the first child of the content frame, with the SurfaceView at index
	 * 0 and the edit text at index 1.
	 */
	private ViewGroup gameView() {
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void startsTheEngineAndCleansUp() {
		start();
		SurfaceView view = (SurfaceView) gameView().getChildAt(0);
		final Surface surface = new Surface(new SurfaceTexture(1));
		// Every method of the proxy returns the one Surface, so whatever a callback asks the
		// holder for, it gets that surface back.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> surface);
		// Each callback the view registered gets one create and one destroy, which the engine
		// records as nativeSetSurface with the surface and then with null.
		for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceDestroyed(holder);
		}
		// Tearing the activity down after the surface calls puts pause, stop and the three
		// cleanups after the two nativeSetSurface entries.
		controller.pause().stop().destroy();
		DisplayMetrics m = app.getResources().getDisplayMetrics();
		// Each entry is a name followed by its argument list. nativeOnCreate carries the SDK
		// level, release, x and y dpi, files path, model and manufacturer. The AppStore,
		// DeviceMessagingService and GameServices parts initialise after it and clean up last, in
		// the same order.
		assertEquals(Arrays.asList("nativeOnCreate" + Arrays.asList(Build.VERSION.SDK_INT, Build.VERSION.RELEASE,
				m.xdpi, m.ydpi, app.getFilesDir().getAbsolutePath(), Build.MODEL, Build.MANUFACTURER),
				"AppStore.nativeInitialize[false]", "DeviceMessagingService.nativeInitialize[]",
				"GameServices.nativeInitialize[]", "nativeOnStart[]", "nativeOnResume[]", "nativeSetSurface[surface]",
				"nativeSetSurface[null]", "nativeOnPause[]", "nativeOnStop[]", "AppStore.nativeCleanUp[]",
				"DeviceMessagingService.nativeCleanUp[]", "GameServices.nativeCleanUp[]"), Engine.calls);
		// With no Google packages installed, the Amazon store is chosen.
		assertTrue(Engine.store instanceof AmazonStore);

		// Installing Play's packages and starting again switches the store and the game services
		// to Google's.
		google();
		start();
		assertTrue(Engine.store instanceof GoogleStore);
		assertTrue(Engine.gameServices instanceof GooglePlayServices);
	}

	@Test
	public void inputReachesTheEngine() {
		// The rotation sensor is added before start so that the activity can find it when it
		// registers its listener.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensors).addSensor(rotation);
		start();
		// Startup calls are dropped so the list is indexed from the first input event.
		Engine.calls.clear();
		// As a device delivers them: touches to the decor view in window coordinates, keys first to
		// the focused view before the input method, then to the decor view.
		int[] at = new int[2];
		// Adding the view's window offset to each touch means the engine should see 40,60 in view
		// coordinates, as the expected entries show.
		gameView().getChildAt(0).getLocationInWindow(at);
		View decor = activity.getWindow().getDecorView();
		// The down event carries pressure 0.5, reported as the last value. The up event's shorter
		// obtain leaves pressure at 1.0.
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 40f, at[1] + 60f, 0.5f, 1f, 0, 1f, 1f, 0, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 40f, at[1] + 60f, 0));
		// KEYCODE_A is 29, so both A events arrive as nativeOnKeyEvent[29, ...], with true for
		// down.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
		// Back goes to nativeOnBack instead of nativeOnKeyEvent, and only its down event is sent
		// here.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		// X at 0.5 and the right trigger at 1 land first and last among the eight joystick values;
		// the rest are 0.
		c.setAxisValue(MotionEvent.AXIS_X, 0.5f);
		c.setAxisValue(MotionEvent.AXIS_RTRIGGER, 1f);
		activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
				new MotionEvent.PointerProperties[] { p }, new MotionEvent.PointerCoords[] { c }, 0, 0, 1f, 1f, 0, 0,
				InputDevice.SOURCE_JOYSTICK, 0));
		// A quarter turn about the vertical axis.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
				.setTimestamp(1).setValues(new float[] { 0f, 0f, 0.70710677f }).build());
		// Only the first six entries are compared exactly; the sensor entry's float text is
		// checked by prefix below.
		assertEquals(Arrays.asList("updateTouchStatus[0, true, 40.0, 60.0, 0.5]",
				"updateTouchStatus[0, false, 40.0, 60.0, 1.0]", "nativeOnKeyEvent[29, true]",
				"nativeOnKeyEvent[29, false]", "nativeOnBack[]",
				"nativeOnJoystickEvent[0.5, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0]"), Engine.calls.subList(0, 6));
		// The yaw comes out as minus a quarter turn in radians.
		assertTrue(Engine.calls.get(6).startsWith("updateMotionDeviceYPR[-1.5707"));

		// The edit text, focused for the soft keyboard, keeps Back from it and passes other keys on.
		assertTrue(gameView().getChildAt(1).requestFocus());
		Engine.calls.clear();
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X);
		// Back is consumed at the pre-IME stage and sends nothing, while X (52) reaches the engine
		// as before.
		assertEquals(Arrays.asList("nativeOnKeyEvent[52, true]"), Engine.calls);
	}

	/**
	 * Mirrors a device's order: the decor view's pre-IME dispatch runs first, and the ordinary
	 * dispatch runs only when nothing consumed the key. This is what lets the edit text keep Back.
	 */
	private void key(int action, int code) {
		KeyEvent e = new KeyEvent(action, code);
		View decor = activity.getWindow().getDecorView();
		if (!decor.dispatchKeyEventPreIme(e)) {
			decor.dispatchKeyEvent(e);
		}
	}

	@Test
	public void openedFromANotification() {
		// The from_notification extra of 1 marks a launch from a notification tap.
		Intent tap = new Intent(app, MantisWrapper.class).putExtra("from_notification", 1);
		controller = Robolectric.buildActivity(MantisWrapper.class, tap).setup();
		// A new intent without the extra adds no setTriggeredByNotification call, so the count
		// stays at the launch's one.
		controller.newIntent(new Intent(app, MantisWrapper.class));
		assertEquals(1, Engine.callsTo("setTriggeredByNotification").size());
		// Delivering the tap intent again adds a second call.
		controller.newIntent(tap);
		assertEquals(2, Engine.callsTo("setTriggeredByNotification").size());
	}

	@Test
	public void storeBookkeeping() {
		start();
		AppStore store = Engine.store;
		// Purchase state is kept by sku but asked for by alias: marking sku1 makes alias1
		// purchased.
		store.addToStoreQueryList("sku1", "alias1");
		assertFalse(store.isIAPPurchased("alias1"));
		store.markAsPurchased("sku1");
		assertTrue(store.isIAPPurchased("alias1"));

		store.addToStoreQueryList("sku2", "alias2");
		// Validating sku2 twice starts only one download, and its alias counts as purchased.
		store.validateSku("sku2");
		store.validateSku("sku2");
		assertTrue(store.isIAPPurchased("alias2"));
		assertEquals(Arrays.asList("initiateDownload[sku2]"), Engine.callsTo("initiateDownload"));

		// A queued download starts on the next query, and a second query does not start it again.
		store.addPendingDownload("sku3");
		store.queryAppStore();
		store.queryAppStore();
		assertEquals(Arrays.asList("initiateDownload[sku2]", "initiateDownload[sku3]"), Engine.callsTo("initiateDownload"));

		// With both networks null the type is NONE. Mobile alone gives 3G, and Wi-Fi connected as
		// well wins over mobile.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertEquals("NONE", store.getConnectionType());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("3G", store.getConnectionType());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("WIFI", store.getConnectionType());
	}

	/**
	 * Shows the prompt, idles so it gets posted, and returns the dialog's root layout. It returns
	 * null when the latest dialog is not showing, which covers a prompt that did not appear while
	 * an older, dismissed dialog is still the latest.
	 */
	private ViewGroup prompt(boolean google) {
		RateMe.promptUser(activity, google);
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		return d.isShowing() ? (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0) : null;
	}

	@Test
	public void ratePrompt() {
		start();
		ViewGroup dialog = prompt(false);
		assertEquals("Rate Chess", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		// Child 0 holds the question text; children 1, 2 and 3 are the buttons clicked below.
		assertEquals(activity.getString(R.string.RateQuestion), ((TextView) dialog.getChildAt(0)).getText());
		// Child 2 starts nothing and leaves the prompt able to show again, as the next call shows.
		dialog.getChildAt(2).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Child 1 opens the store page: the market link when the Google flag is true, the Amazon
		// web link when it is false.
		prompt(true).getChildAt(1).performClick();
		assertEquals("market://details?id=com.tellenia.PureChess", shadowOf(activity).getNextStartedActivity().getDataString());
		// After that choice the prompt no longer shows.
		assertNull(prompt(true));

		// Clearing the apprater preferences resets what the prompt remembers, so it shows again.
		app.getSharedPreferences("apprater", 0).edit().clear().commit();
		prompt(false).getChildAt(1).performClick();
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.tellenia.PureChess",
				shadowOf(activity).getNextStartedActivity().getDataString());
		app.getSharedPreferences("apprater", 0).edit().clear().commit();
		// Child 3 starts nothing and stops later prompts from showing.
		prompt(false).getChildAt(3).performClick();
		assertNull(prompt(false));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void videoSurface() {
		// A raw texture surface created at 640 by 360 is valid.
		assertTrue(MantisRaw.createSurfaceTexture(1, 640, 360).isValid());
		MantisSurfaceTexture texture = MantisSurfaceTexture.create(2);
		assertTrue(texture.getSurface().isValid());
		// update returns 0 with no frame pending, 1 after onFrameAvailable and 0 again afterwards,
		// so each frame is consumed once.
		assertEquals(0, texture.update());
		texture.onFrameAvailable(null);
		assertEquals(1, texture.update());
		assertEquals(0, texture.update());
	}
}
