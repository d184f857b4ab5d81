package com.tellenia.Mantis;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.tellenia.PureChess.MantisWrapper;
import com.tellenia.PureChess.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ADMResponseHandler extends ADMMessageHandlerBase
{
    private static final String TAG = "ADMResponseHandler";

    /**
     * Receives ADM intents and hands them to ADMResponseHandler.
     */
    public static class MessageAlertReceiver extends ADMMessageReceiver
    {
        public MessageAlertReceiver()
        {
            // Sets the class name of the receiver handler
            super(ADMResponseHandler.class);
        }
    }

    // Constructor for extending ADMMessageHandlerBase with a custom name
    public ADMResponseHandler(String className)
    {
        super(className);
    }

    // Default constructor uses the default name.
    public ADMResponseHandler()
    {
        super(ADMResponseHandler.class.getName());
    }

    // Handles received messages
    @Override
    protected void onMessage(Intent intent)
    {
        Log.i(TAG, "ADMResponseHandler:onMessage");
        String msgKey = getString(R.string.amzn_json_data_msg_key);
        String timeKey = getString(R.string.amzn_json_data_time_key);
        String intentAction = getString(R.string.amzn_intent_msg_action);

        Bundle extras = intent.getExtras();

        // Verify message checksum
        verifyMD5Checksum(extras);

        String msg = extras.getString(msgKey);
        String time = extras.getString(timeKey);
        // Missing fields are only logged; null values still go into the notification and the
        // broadcast.
        if(msg == null || time == null)
        {
            Log.w(TAG, "ADMResponseHandler:onMessage Unable to extract message data." +
                    "Make sure that msgKey and timeKey values match data elements of your JSON message");
        }

        postNotification(msgKey, timeKey, intentAction, msg, time);

        String msgCategory = getString(R.string.amzn_intent_msg_category);
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(intentAction);

        // Send the Intent Broadcast if your app is Broadcast listener
        broadcastIntent.addCategory(msgCategory);

        // Include message and timestamp
        broadcastIntent.putExtra(msgKey, msg);
        broadcastIntent.putExtra(timeKey, time);

        // Reaches the receiver that AmazonDeviceMessagingService registers in onResume, which
        // matches on this action and category.
        sendBroadcast(broadcastIntent);
    }

    // Posts a notification that opens the main activity when tapped.
    private void postNotification(String msgKey, String timeKey, String intentAction, String msg, String time) {

        Context context = getApplicationContext();
        NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notificationBuilder = new Notification.Builder(context);

        Intent notificationIntent = new Intent(context, MantisWrapper.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra(msgKey, msg);
        notificationIntent.putExtra(timeKey, time);
        notificationIntent.putExtra(DeviceMessagingService.STARTUPKEY, 1); // 1 marks an intent coming from the notification
        // The time is appended to the action so each message yields a distinct intent and does not
        // reuse the extras of an earlier pending intent.
        notificationIntent.setAction(intentAction + time);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 20);

        // Set the intent that will fire when the user taps the notification and get the notification
        Notification notification = notificationBuilder
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("Message Received!")
                .setContentText(msg)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .getNotification();

        // Post the notification
        mNotificationManager.notify(DeviceMessagingService.APP_NOTIFICATION_ID, notification);
        // The toast is shown after the notification has been posted.
        MantisWrapper.showToastNotification(msg) ;
    }

    /* Retrieve the MD5 value sent in the message and compares it with an MD5 value calculated from the message data extracted from the Intent*/
    private void verifyMD5Checksum(Bundle extras)
    {
        String consolidationKey = getString(R.string.amzn_json_data_consolidation_key);
        Set<String> extrasKeySet = extras.keySet();
        Map<String, String> extrasHashMap = new HashMap<String, String>();
        for(String key : extrasKeySet)
        {
            // The checksum covers every extra except the sent MD5 itself and the consolidation
            // key.
            if(!key.equals("adm_message_md5") && !key.equals(consolidationKey))
            {
                extrasHashMap.put(key, extras.getString(key));
            }
        }

        ADMChecksumHelper checksumCalculator = new ADMChecksumHelper();
        String md5 = checksumCalculator.calculateChecksum(extrasHashMap);
        Log.i(TAG, "ADMResponseHandler:onMessage App md5: " + md5);
        String admMd5 = extras.getString("adm_message_md5");
        Log.i(TAG, "ADMResponseHandler:onMessage ADM md5: " + admMd5);
        // Throws if the message carries no adm_message_md5 extra, since admMd5 is then null.
        if(!admMd5.trim().equals(md5.trim()))
        {
            Log.w(TAG, "ADMResponseHandler:onMessage MD5 checksum verification failure. Message received with errors");
        }
    }

    // Handles general errors.
    @Override
    protected void onRegistrationError(String s)
    {
        Log.e(TAG, "ADMResponseHandler:onRegistrationError " + s);
        //Keep track that we are no longer enabled
        DeviceMessagingService.s_isEnabled = false;
    }

    // Handles the registration completion.
    @Override
    protected void onRegistered(String s)
    {
        Log.i(TAG, "ADMResponseHandler:onRegistered");
        Log.i(TAG, s);
        // Enables the service before storing the id.
        DeviceMessagingService.setEnabled(true);
        DeviceMessagingService.setRegistrationID(s);
    }

    // Handles deregistration completion.
    @Override
    protected void onUnregistered(String s)
    {
        Log.i(TAG, "ADMResponseHandler:onUnregistered");
        //Update our flag and settings
        DeviceMessagingService.setEnabled(false);
    }
}
