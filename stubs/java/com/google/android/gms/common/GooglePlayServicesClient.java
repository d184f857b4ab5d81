/**
 * Stand-in for Play services' GooglePlayServicesClient, the games and plus clients' connection:
 * connect() answers on the main thread, connected while PlayStandIn has a signed-in player,
 * else failed with SIGN_IN_REQUIRED.
 */
package com.google.android.gms.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The library declares this as an interface that the clients implement.
 */
public class GooglePlayServicesClient {
	public interface ConnectionCallbacks {
		/**
		 * Unlike the library's, this interface has no onDisconnected, so disconnect tells nobody.
		 */
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final ConnectionCallbacks m_callbacks;
	private final OnConnectionFailedListener m_failedListener;
	private boolean m_connecting;
	private boolean m_connected;

	protected GooglePlayServicesClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		m_callbacks = callbacks;
		m_failedListener = failedListener;
	}

	public void connect() {
		m_connecting = true;
		post(new Runnable() {
			public void run() {
				if (!m_connecting) {
					return;
				}
				m_connecting = false;
				m_connected = PlayStandIn.player != null;
				if (m_connected) {
					m_callbacks.onConnected(null);
				} else {
					m_failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
				}
			}
		});
	}

	public void disconnect() {
		m_connecting = false;
		m_connected = false;
	}

	public boolean isConnected() {
		return m_connected;
	}

	protected static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
