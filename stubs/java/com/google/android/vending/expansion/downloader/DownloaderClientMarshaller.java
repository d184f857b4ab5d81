package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

/** Stand-in for the expansion downloader library's DownloaderClientMarshaller: starts the download service, and makes the client's stub, which binds the service and turns its messages into IDownloaderClient callbacks. */
public class DownloaderClientMarshaller {
	/** arg1: the new state. */
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final String EXTRA_PENDING_INTENT = "EPI";
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	/** No download has been recorded as finished, so the service is always started. */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		return DOWNLOAD_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		return new IStub() {
			private final Messenger m_messenger = new Messenger(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
						client.onDownloadStateChanged(msg.arg1);
					}
				}
			});
			private final ServiceConnection m_connection = new ServiceConnection() {
				public void onServiceConnected(ComponentName name, IBinder service) {
					client.onServiceConnected(new Messenger(service));
				}

				public void onServiceDisconnected(ComponentName name) {
				}
			};

			public void connect(Context c) {
				c.bindService(new Intent(c, serviceClass), m_connection, Context.BIND_AUTO_CREATE);
			}

			public void disconnect(Context c) {
				c.unbindService(m_connection);
			}

			public Messenger getMessenger() {
				return m_messenger;
			}
		};
	}
}
