package com.amazon.ags.api;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for GameCircle's AGResponseHandle: hands a request's answer to its callback on the main thread. */
public class AGResponseHandle<T> {
	private final T result;

	public AGResponseHandle(T result) {
		this.result = result;
	}

	public void setCallback(final AGResponseCallback<T> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onComplete(result);
			}
		});
	}
}
