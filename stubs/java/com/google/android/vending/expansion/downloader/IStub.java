package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/** Stand-in for the expansion downloader library's IStub: the client's end, which binds the download service. */
public interface IStub {
	void connect(Context c);

	void disconnect(Context c);

	Messenger getMessenger();
}
