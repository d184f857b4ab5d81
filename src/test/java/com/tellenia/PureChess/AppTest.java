package com.tellenia.PureChess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.google.android.gms.common.PlayStandIn;
import com.google.android.vending.expansion.downloader.Helpers;
import com.tellenia.Mantis.DeviceMessagingService;

import engine.Engine;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/**
 * Base of the tests: a device with the expansion file in place, the stand-ins back to their plain
 * answers, and MantisWrapper started as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;
	protected ActivityController<MantisWrapper> controller;
	protected MantisWrapper activity;

	@Before
	public void plainDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		DeviceMessagingService.s_registrationID = "";
		DeviceMessagingService.s_isEnabled = false;
		PlayStandIn.reset();
		PurchasingManager.testReset();
		AmazonGamesClient.reset();
		Engine.reset();
		// AsyncTasks run at once; what they post waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Android's part: the app's own download service, bound when asked.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ExpansionFileDownloaderService.class),
				Robolectric.buildService(ExpansionFileDownloaderService.class).create().get().onBind(null));
		obb().getParentFile().mkdirs();
		obb().createNewFile();
	}

	/** The app's main expansion file, at the manifest's version code. */
	protected File obb() {
		return new File(Helpers.getSaveFilePath(app), "main.1.com.tellenia.PureChess.obb");
	}

	protected void install(String... packages) {
		for (String name : packages) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
	}

	/** Google Play and Google's services framework installed: the Google flavour. */
	protected void google() {
		install("com.android.vending", "com.google.android.gsf");
	}

	protected MantisWrapper start() {
		controller = Robolectric.buildActivity(MantisWrapper.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
