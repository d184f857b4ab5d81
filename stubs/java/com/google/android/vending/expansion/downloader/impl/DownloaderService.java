package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Stand-in for the expansion downloader library's DownloaderService: takes the proxy's messages and
 * asks Google Play's licence server for the files' addresses. That server's stand-in refuses, so
 * nothing is downloaded and the client hears STATE_FAILED_UNLICENSED.
 */
public abstract class DownloaderService extends Service {
	private static final String TAG = "DownloaderService";

	private Messenger m_client;
	private int m_flags;

	private final Messenger m_messenger = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
					m_client = msg.replyTo;
					checkLicense();
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
					checkLicense();
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
					sendState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
					break;
				case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
					// Stored but never read; the library uses these flags to allow downloading
					// over cellular.
					m_flags = msg.arg1;
					break;
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return m_messenger.getBinder();
	}

	private void checkLicense() {
		// The stub checker answers at once, inside this handler; the library's checker answers
		// later, from another thread.
		new LicenseChecker().checkAccess(new LicenseCheckerCallback() {
			public void dontAllow() {
				Log.d(TAG, "not licensed");
				sendState(IDownloaderClient.STATE_FAILED_UNLICENSED);
			}
		});
	}

	private void sendState(int state) {
		try {
			m_client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
		} catch (RemoteException e) {
			Log.e(TAG, "client gone", e);
		}
	}
}
