/** Stand-in for Amazon's ADMMessageReceiver: hands the ADM registration and message intents to the app's handler service. */
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {
	private final Class<?> mHandlerClass;

	public ADMMessageReceiver(Class<?> handlerClass) {
		mHandlerClass = handlerClass;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClass(context, mHandlerClass));
	}
}
