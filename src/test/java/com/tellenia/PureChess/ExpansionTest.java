/*
 * Exercises MantisWrapper's expansion-file path. With AppTest's main obb file present, the game
 * surface starts; with it deleted, the activity starts and binds the downloader service and shows
 * its dashboard. Tests read widget text and visibility by id and push download states and progress
 * into the activity directly. They either keep the base class's real service binding or swap it
 * for a recorder of the messages the activity sends to the service.
 */
package com.tellenia.PureChess;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.google.android.vending.expansion.downloader.IDownloaderClient.*;
import static com.tellenia.PureChess.R.id.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ExpansionTest extends AppTest {
	/**
	 * Messages the recording service received, each as "what:arg1", in arrival order.
	 */
	List<String> got = new ArrayList<>();

	String t(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	int vis(int id) {
		return activity.findViewById(id).getVisibility();
	}

	/**
	 * Idles after the click so anything posted, including messages to the recorder, lands before
	 * the caller checks.
	 */
	void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Files missing, the service's end recorded as "what:arg1". */
	void recorded() {
		// The recorder must be bound before start, because the activity binds while starting. Its
		// Handler runs on the main looper, so messages appear in the list only after idling.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ExpansionFileDownloaderService.class),
				new Messenger(new Handler(Looper.getMainLooper(), m -> got.add(m.what + ":" + m.arg1))).getBinder());
		obb().delete();
		start();
	}

	@Test // files present: the game's surface, no download
	public void present() {
		start();
		// statusText exists only in the downloader layout, so its absence shows the game's layout
		// was used.
		assertNull(activity.findViewById(statusText));
		assertTrue(((ViewGroup) shadowOf(activity).getContentView()).getChildAt(0) instanceof SurfaceView);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test // files missing: service started and bound, its licence refusal shown; Failed finishes
	public void unlicensed() {
		// Without the file, the real service bound by the base setup answers with the unlicensed
		// failure.
		obb().delete();
		start();
		assertEquals(ExpansionFileDownloaderService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(activity.getString(R.string.state_failed_unlicensed), t(statusText));
		assertEquals(GONE, vis(downloaderDashboard));
		assertEquals(VISIBLE, vis(failedButton));
		activity.onDownloadStateChanged(STATE_FAILED);
		assertEquals(activity.getString(R.string.state_failed), t(statusText));
		click(failedButton);
		assertTrue(activity.isFinishing());
	}

	@Test // pause button: pause, then continue, label flipping
	public void pause() {
		recorded();
		click(pauseButton);
		assertEquals(activity.getString(R.string.text_button_resume), t(pauseButton));
		click(pauseButton);
		assertEquals(activity.getString(R.string.text_button_pause), t(pauseButton));
		assertEquals(asList("4:0", "1:0", "2:0"), got);
	}

	@Test // cellular permission asked: message instead of dashboard; Wi-Fi settings; resume over cellular
	public void cellular() {
		recorded();
		// The cellular-permission state swaps the dashboard for the approval panel.
		activity.onDownloadStateChanged(STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		assertEquals(GONE, vis(downloaderDashboard));
		assertEquals(VISIBLE, vis(approveCellular));
		click(wifiSettingsButton);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// Resuming over cellular hides the panel again.
		click(resumeOverCellular);
		assertEquals(GONE, vis(approveCellular));
		assertEquals(asList("4:0", "3:1", "2:0"), got);
	}

	@Test // progress: speed, time left, percent, fraction and the bar (bytes >> 8)
	public void progress() {
		obb().delete();
		start();
		// The total is 4194304 bytes with 1048576 done, 3723000 ms left and speed 1.5. So 3723 s
		// prints as 1:02:03, a quarter done shows as 25% and as 1.00MB / 4.00MB. Shifting both
		// byte counts right by 8 gives the bar's max of 16384 and progress of 4096.
		activity.onDownloadProgress(new DownloadProgressInfo(4194304, 1048576, 3723000, 1.5f));
		assertEquals("1.50 KB/s", t(progressAverageSpeed));
		assertEquals("Time remaining: 1:02:03", t(progressTimeRemaining));
		assertEquals("25%", t(progressAsPercentage));
		assertEquals("1.00MB / 4.00MB", t(progressAsFraction));
		ProgressBar b = (ProgressBar) activity.findViewById(progressBar);
		assertEquals(16384, b.getMax());
		assertEquals(4096, b.getProgress());
	}

	@Test // completed: a file missing only finishes; all present relaunches the app, then finishes
	public void completed() throws Exception {
		obb().delete();
		// Two instances are built. The first, a, finishes on completion while the file is still
		// missing and starts nothing.
		MantisWrapper a = start();
		start();
		a.onDownloadStateChanged(STATE_COMPLETED);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		// createNewFile returning true confirms the file was missing until now.
		assertTrue(obb().createNewFile());
		activity.onDownloadStateChanged(STATE_COMPLETED);
		assertTrue(activity.isFinishing());
		// A new instance in a cleared task, not the finishing one handed the intent again.
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(MantisWrapper.class.getName(), i.getComponent().getClassName());
		int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Masking with the single-top flag as well checks that both task flags are set and
		// single-top is not.
		assertEquals(task, i.getFlags() & (task | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}
}
