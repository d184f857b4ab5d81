/*
 * Receives GCM registration results and push messages. A successful registration stores the ID in
 * DeviceMessagingService and enables it. Unregistration and both error callbacks disable it. Each
 * incoming message's "message" extra becomes a status-bar notification and a toast.
 */
package com.tellenia.PureChess;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.tellenia.Mantis.DeviceMessagingService;
import com.tellenia.Mantis.GoogleCloudMessagingService;

/**
 * Handles GCM registration callbacks and incoming GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // Registration is made against the sender ID passed to the base class.
        super(GoogleCloudMessagingService.GCM_SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d(TAG, "Device registered: regId = " + registrationId);
        DeviceMessagingService.setRegistrationID(registrationId);
        DeviceMessagingService.setEnabled(true);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.d(TAG, "Device unregistered");
        DeviceMessagingService.setEnabled(false);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String msg = extras.getString("message");
        Log.d(TAG, "Received message: " + msg);
        generateNotification(context, msg);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.d(TAG, "Received deleted messages notification - deleting: " + total);
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.d(TAG, "Received error: " + errorId);
        DeviceMessagingService.setEnabled(false);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.d(TAG, "Received recoverable error: " + errorId);
        DeviceMessagingService.setEnabled(false);
        // Disables messaging, then lets the base class decide whether to retry.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private void generateNotification(Context context, String msg) {
        Notification notification;
        Notification.Builder notificationBuilder = new Notification.Builder(context);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MantisWrapper.class);
        // STARTUPKEY set to 1 marks this launch as coming from a notification.
        notificationIntent.putExtra(DeviceMessagingService.STARTUPKEY, 1);
        // CLEAR_TOP with SINGLE_TOP brings a running MantisWrapper to the front and hands it the
        // intent instead of stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Request code 0 and no flags, so every notification reuses a single PendingIntent for
        // this target.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        String title = context.getString(R.string.Chess_Activity);
        // getNotification builds the notification, and auto-cancel removes it when it is tapped.
        notification = notificationBuilder.setSmallIcon(R.drawable.icon).setContentTitle(title).setContentText(msg)
                .setContentIntent(contentIntent).setAutoCancel(true).getNotification();
        // A fixed ID means each new message replaces the previous notification instead of adding
        // another.
        notificationManager.notify(DeviceMessagingService.APP_NOTIFICATION_ID, notification);
        // The message is also shown as a toast through MantisWrapper.
        MantisWrapper.showToastNotification(msg);
    }
}
