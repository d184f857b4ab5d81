/*
 * Checks for, downloads and validates the app's expansion files for a MantisWrapper activity,
 * using the downloader library's client stub and service proxy. initiatedownload asks the library
 * whether a download is needed and, if so, builds the progress screen through
 * initializeDownloadUI, which also creates the stub that onStart, onStop and onServiceConnected
 * use. onServiceConnected supplies the proxy that the pause, resume and cellular buttons call.
 * onDownloadStateChanged and onDownloadProgress update the views found in initializeDownloadUI, so
 * that method must run first. On completion, validateFiles relaunches the activity if every file
 * is present and otherwise just finishes it.
 */
package com.tellenia.PureChess;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage downloading of expansion files.
 */
public class ExpansionFileManager {
    private static final String TAG = "ExpansionFileManager";

	private static final float SMOOTHING_FACTOR = 0.005f;

	private IStub m_downloaderClientStub;
	/**
	 * Null until onServiceConnected runs; the pause and cellular buttons call through it.
	 */
	private IDownloaderService m_remoteService;

	private TextView m_statusText;
	private TextView m_progressFraction;
	private TextView m_progressPercent;
	private TextView m_averageSpeed;
	private TextView m_timeRemaining;
	private ProgressBar m_progressBar;
	private Button m_wifiSettingsButton;
	private Button m_pauseButton;
	private Button m_failedButton;
	private View m_dashboard;
	private View m_cellMessage;

	/**
	 * Last state passed to setState; it starts at 0, and setState rewrites the status text only
	 * when the state changes.
	 */
	private int m_state;
	/**
	 * Mirrors the pause button's label: true means the button currently offers resume.
	 */
	private boolean m_statePaused;

	/**
	 * True only after initiatedownload found a download necessary and built the UI; isDownloading
	 * reports it.
	 */
	private boolean m_downloadInitiated;
	private MantisWrapper m_rootActivity;

    /**
     * Filled from the constructor's array; an empty array makes both expansionFilesDelivered and
     * validateFiles treat all files as present.
     */
    private List<XAPKFile> m_xapkFiles;

	private boolean m_cancelValidation;

	public ExpansionFileManager(MantisWrapper rootActivity, XAPKFile[] xAPKS) {
		m_rootActivity = rootActivity;
		m_xapkFiles = new ArrayList<XAPKFile>();
		for (XAPKFile xf : xAPKS) {
			m_xapkFiles.add(xf);
		}
		m_downloadInitiated = false;
		m_statePaused = false;
		m_cancelValidation = false;
	}

	private void setState(int newState) {
		if (m_state != newState) {
			m_state = newState;
			m_statusText.setText(getDownloaderStringResourceIDFromState(newState));
		}
	}

	private void setButtonPausedState(boolean paused) {
		m_statePaused = paused;
		// While paused the button offers resume; otherwise it offers pause.
		int stringResourceID = paused ? R.string.text_button_resume :
				R.string.text_button_pause;
		m_pauseButton.setText(stringResourceID);
	}

    /**
     * File names come from each entry's main flag and version. Returns false at the first file
     * missing from the device without checking the rest, and true only when all are present.
     */
    boolean expansionFilesDelivered() {
        for (XAPKFile xf : m_xapkFiles) {
            String fileName = Helpers.getExpansionAPKFileName(m_rootActivity, xf.m_isMain, xf.m_fileVersion);
            if (! Helpers.doesFileExist(m_rootActivity, fileName)) {
              Log.d(TAG, "Expansion file: "+fileName+" does not exist on this device");
              return false;
            }
            else {
              Log.d(TAG, "Expansion file: "+fileName+" does exist on this device");
            }
        }
        return true;
    }

    public void validateFiles() {
        // Counts the files present, e.g. two entries with one on disk gives 1 of 2, so the
        // activity finishes without relaunching.
        int pkgCnt = 0;
        for (XAPKFile xf : m_xapkFiles) {
            String fileName = Helpers.getExpansionAPKFileName(m_rootActivity, xf.m_isMain, xf.m_fileVersion);

            if (Helpers.doesFileExist(m_rootActivity, fileName)) {
                pkgCnt++;
            }
        }
        if (pkgCnt == m_xapkFiles.size()) {
            Intent launchAppIntent = new Intent(m_rootActivity, MantisWrapper.class);
            // NEW_TASK with CLEAR_TASK starts a new MantisWrapper instance in place of this one.
            launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            launchAppIntent.setAction(Intent.ACTION_MAIN);
            launchAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            m_rootActivity.startActivity(launchAppIntent);
            // Finishing after the start leaves the fresh launch in place of the download screen.
            m_rootActivity.finish();
        }
        else {
            m_rootActivity.finish();
        }
    }

    public void initializeDownloadUI() {
        // The stub must exist before onStart can connect it and before onServiceConnected hands
        // its messenger to the service.
        m_downloaderClientStub = DownloaderClientMarshaller.CreateStub(m_rootActivity, ExpansionFileDownloaderService.class);
        // Replaces the activity's content with the download layout; every view lookup below
        // depends on it.
        m_rootActivity.setContentView(R.layout.downloadui);
        m_progressBar = (ProgressBar) m_rootActivity.findViewById(R.id.progressBar);
        m_statusText = (TextView) m_rootActivity.findViewById(R.id.statusText);
        m_progressFraction = (TextView) m_rootActivity.findViewById(R.id.progressAsFraction);
        m_progressPercent = (TextView) m_rootActivity.findViewById(R.id.progressAsPercentage);
        m_averageSpeed = (TextView) m_rootActivity.findViewById(R.id.progressAverageSpeed);
        m_timeRemaining = (TextView) m_rootActivity.findViewById(R.id.progressTimeRemaining);
        m_dashboard = m_rootActivity.findViewById(R.id.downloaderDashboard);
        m_cellMessage = m_rootActivity.findViewById(R.id.approveCellular);
        m_pauseButton = (Button) m_rootActivity.findViewById(R.id.pauseButton);
        m_wifiSettingsButton = (Button) m_rootActivity.findViewById(R.id.wifiSettingsButton);
        m_failedButton = (Button) m_rootActivity.findViewById(R.id.failedButton);

        m_pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_statePaused) {
                    m_remoteService.requestContinueDownload();
                } else {
                    m_remoteService.requestPauseDownload();
                }
                // Flips the label right away instead of waiting for the service to report a paused
                // state.
                setButtonPausedState(!m_statePaused);
            }
        });
        m_failedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_rootActivity.finish();
            }
        });
        // Stays hidden until onDownloadStateChanged sees a failure state.
        m_failedButton.setVisibility(View.GONE);
        m_wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_rootActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        Button resumeOnCell = (Button) m_rootActivity.findViewById(R.id.resumeOverCellular);
        resumeOnCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Allows downloads over the cellular network, resumes, and hides the approval
                // message.
                m_remoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                m_remoteService.requestContinueDownload();
                m_cellMessage.setVisibility(View.GONE);
            }
        });
    }

	/**
	 * Connects only if initializeDownloadUI created the stub; otherwise nothing happens.
	 */
	public void onStart() {
		Log.d(TAG, "onStart");
		if (null != m_downloaderClientStub) {
			m_downloaderClientStub.connect(m_rootActivity);
		}
	}

	public void onStop() {
		Log.d(TAG, "onStop");
		if (null != m_downloaderClientStub) {
			m_downloaderClientStub.disconnect(m_rootActivity);
		}
	}

	public void onDestroy() {
		m_cancelValidation = true;
	}

	/**
	 * Wraps the service messenger in a proxy and sends the stub's messenger back so the service
	 * can deliver state and progress callbacks; initializeDownloadUI must have run, since the stub
	 * is used here.
	 */
	public void onServiceConnected(Messenger m) {
		m_remoteService = DownloaderServiceMarshaller.CreateProxy(m);
		m_remoteService.onClientUpdated(m_downloaderClientStub.getMessenger());
	}
	
	public void onDownloadStateChanged(int newState) {
		setState(newState);
		// Defaults: dashboard shown and cellular prompt hidden; each case sets paused and
		// indeterminate.
		boolean showDashboard = true;
		boolean showCellMessage = false;
		boolean paused;
		boolean indeterminate;
		switch (newState) {
			case IDownloaderClient.STATE_IDLE:
				paused = false;
				indeterminate = true;
				break;
			case IDownloaderClient.STATE_CONNECTING:
			case IDownloaderClient.STATE_FETCHING_URL:
				showDashboard = true;
				paused = false;
				indeterminate = true;
				break;
			case IDownloaderClient.STATE_DOWNLOADING:
				paused = false;
				showDashboard = true;
				indeterminate = false;
				break;

			// Failure states hide the dashboard and reveal the button that finishes the activity.
			case IDownloaderClient.STATE_FAILED_CANCELED:
			case IDownloaderClient.STATE_FAILED:
			case IDownloaderClient.STATE_FAILED_FETCHING_URL:
			case IDownloaderClient.STATE_FAILED_UNLICENSED:
				paused = true;
				showDashboard = false;
				indeterminate = false;
				if (null != m_failedButton) {
					m_failedButton.setVisibility(View.VISIBLE);
				}
				break;
			// Cellular-permission pauses swap the dashboard for the message whose button enables
			// cellular downloads.
			case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
			case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
				showDashboard = false;
				paused = true;
				indeterminate = false;
				showCellMessage = true;
				break;

			// These pauses keep the dashboard visible with a determinate bar.
			case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
				paused = true;
				indeterminate = false;
				break;
			case IDownloaderClient.STATE_PAUSED_ROAMING:
			case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
				paused = true;
				indeterminate = false;
				break;
			case IDownloaderClient.STATE_COMPLETED:
		        // Returns before touching any view, since validateFiles finishes the activity.
		        validateFiles();
				return;
			// Unlisted states, such as the network-unavailable pause, show the dashboard with a
			// resume button and an indeterminate bar.
			default:
				paused = true;
				indeterminate = true;
				showDashboard = true;
		}
		int newDashboardVisibility = showDashboard ? View.VISIBLE
				: View.GONE;
		// Visibility is set only when it differs from the current value.
		if (m_dashboard.getVisibility() != newDashboardVisibility) {
			m_dashboard.setVisibility(newDashboardVisibility);
		}
		int cellMessageVisibility = showCellMessage ? View.VISIBLE :
				View.GONE;
		if (m_cellMessage.getVisibility() != cellMessageVisibility) {
			m_cellMessage.setVisibility(cellMessageVisibility);
		}

		m_progressBar.setIndeterminate(indeterminate);
		setButtonPausedState(paused);
	}

	public void onDownloadProgress(DownloadProgressInfo progress) {
		m_averageSpeed.setText(m_rootActivity.getString(R.string.kilobytes_per_second,
							Helpers.getSpeedString(progress.mCurrentSpeed)));
		m_timeRemaining.setText(m_rootActivity.getString(R.string.time_remaining,
							Helpers.getTimeRemaining(progress.mTimeRemaining)));

		// Byte counts are longs; shifting right by 8 divides by 256 so they fit the bar's int
		// range, e.g. a 2,000,000,000-byte total becomes a max of 7,812,500.
		m_progressBar.setMax((int) (progress.mOverallTotal >> 8));
		m_progressBar.setProgress((int) (progress.mOverallProgress >> 8));
		// Integer percentage, e.g. 750 of 1000 bytes gives 75%; mOverallTotal must be nonzero
		// because it is the divisor.
		m_progressPercent.setText(Long.toString(progress.mOverallProgress
										* 100 /
								progress.mOverallTotal) + "%");
		m_progressFraction.setText(Helpers.getDownloadProgressString
								(progress.mOverallProgress,
										progress.mOverallTotal));
	}

    public boolean initiatedownload() {
        // Cleared first so that a failed or unneeded start returns false.
        m_downloadInitiated = false;

		try {
			// Build an Intent to start this activity from the Notification
			Intent launchIntent = m_rootActivity.getIntent();
			Intent intentToLaunchThisActivityFromNotification =
					new Intent(m_rootActivity, m_rootActivity.getClass());
			intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Copies the launch intent's action and categories so the notification reopens the
			// activity the same way it was started.
			intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

			if (launchIntent.getCategories() != null) {
				for (String category : launchIntent.getCategories()) {
					intentToLaunchThisActivityFromNotification.addCategory(category);
				}
			}

			// Build PendingIntent used to open this activity from
			// Notification
			PendingIntent pendingIntent = PendingIntent.getActivity(
					m_rootActivity,
					0, intentToLaunchThisActivityFromNotification,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Request to start the download
			int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(
					m_rootActivity.getApplicationContext(),
					pendingIntent, ExpansionFileDownloaderService.class);

			// Any result other than no-download-required means the service is fetching files, so
			// the progress UI is built.
			if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
				// The DownloaderService has started downloading the files,
				// show progress
				initializeDownloadUI();
				m_downloadInitiated = true;
				Log.e(TAG, "startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED");
			} else {
				Log.e(TAG, "startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED, run game as normal");
			}
		} catch (PackageManager.NameNotFoundException e) {
			// When the own package cannot be found, no UI is built and false is returned.
			Log.e(TAG, "Cannot find own package! MAYDAY!");
			e.printStackTrace();
		}
		return m_downloadInitiated;
	}

    public boolean isDownloading() {
        return m_downloadInitiated;
    }
	
	public static int getDownloaderStringResourceIDFromState(int state) {
		// The two wifi-disabled states break without assigning, so they keep this initial value;
		// unlisted states get state_unknown.
		int ret = R.string.state_paused_wifi_disabled;
		switch (state) {
			case IDownloaderClient.STATE_IDLE:
				ret = R.string.state_idle;
				break;
			case IDownloaderClient.STATE_FETCHING_URL:
				ret = R.string.state_fetching_url;
				break;
			case IDownloaderClient.STATE_CONNECTING:
				ret = R.string.state_connecting;
				break;
			case IDownloaderClient.STATE_DOWNLOADING:
				ret = R.string.state_downloading;
				break;
			case IDownloaderClient.STATE_COMPLETED:
				ret = R.string.state_completed;
				break;
			case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
				ret = R.string.state_paused_network_unavailable;
				break;
			case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
				ret = R.string.state_paused_by_request;
				break;
			case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
				break;
			// Both this state and the need-wifi state show the wifi-unavailable text.
			case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
				ret = R.string.state_paused_wifi_unavailable;
				break;
			case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
				ret = R.string.state_paused_wifi_unavailable;
				break;
			case IDownloaderClient.STATE_PAUSED_ROAMING:
				ret = R.string.state_paused_roaming;
				break;
			case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
				ret = R.string.state_paused_network_setup_failure;
				break;
			case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
				ret = R.string.state_paused_sdcard_unavailable;
				break;
			case IDownloaderClient.STATE_FAILED_UNLICENSED:
				ret = R.string.state_failed_unlicensed;
				break;
			case IDownloaderClient.STATE_FAILED_FETCHING_URL:
				ret = R.string.state_failed_fetching_url;
				break;
			case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
				ret = R.string.state_failed_sdcard_full;
				break;
			case IDownloaderClient.STATE_FAILED_CANCELED:
				ret = R.string.state_failed_cancelled;
				break;
			case IDownloaderClient.STATE_FAILED:
				ret = R.string.state_failed;
				break;
			default:
				ret = R.string.state_unknown;
				break;
		}
		return ret;
	}
}
