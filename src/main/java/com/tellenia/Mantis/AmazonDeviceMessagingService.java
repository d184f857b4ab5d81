/*
 * Connects the activity to Amazon Device Messaging. register asks the ADM client to start
 * registration, and the result arrives later in ADMResponseHandler. onResume and onPause attach
 * and detach a receiver for the broadcast that the handler sends for each message. On resume the
 * code also checks whether the activity was opened from the message notification and removes that
 * notification. The extra keys, action and category are read from the same string resources the
 * handler uses, so both sides match on them.
 */
package com.tellenia.Mantis;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.tellenia.PureChess.R;

    public class AmazonDeviceMessagingService extends DeviceMessagingService
{

    private BroadcastReceiver m_msgReceiver;

    public AmazonDeviceMessagingService(Activity baseActivity)
    {
        super(baseActivity);
        // Marks this instance as the Amazon variant in the device type field that it inherits from
        // DeviceMessagingService.
        s_deviceType = "android-amazon";
    }

    @Override
    public void register()
    {
        Log.d("Mantis-DeviceMessagingService","ADM register");
        ADM adm = new ADM(getBaseActivity());
        if (adm==null)
        {
            Log.d("Mantis-DeviceMessagingService","ADM is null");
        }
        else if (adm.isSupported())
        {
            Log.d("Mantis-DeviceMessagingService","ADM is supported");
            adm.getRegistrationId();
            Log.d("Mantis-DeviceMessagingService","ADM startRegister");
            // Registration is asynchronous. On success ADMResponseHandler.onRegistered stores the
            // ID and enables the service, and on failure onRegistrationError clears the enabled
            // flag.
            adm.startRegister();
        }
        else
        {
            Log.d("Mantis-DeviceMessagingService","ADM is not supported");
        }
    }

    @Override
    public void onPause()
    {
        // Detaches the receiver built by the last onResume, so broadcasts are handled only between
        // resume and pause. An onResume call must come before this one.
        getBaseActivity().unregisterReceiver(m_msgReceiver);
    }

    @Override
    public void onResume() {

        String msgKey = getBaseActivity().getString(R.string.amzn_json_data_msg_key);
        String timeKey = getBaseActivity().getString(R.string.amzn_json_data_time_key);
        String intentAction = getBaseActivity().getString(R.string.amzn_intent_msg_action);
        String msgCategory = getBaseActivity().getString(R.string.amzn_intent_msg_category);

        // The notification from ADMResponseHandler opens MantisWrapper with the message and time
        // extras on its intent, so this intent shows whether the launch came from that
        // notification.
        Intent nIntent = getBaseActivity().getIntent();

        if (nIntent != null) {

            String msg = nIntent.getStringExtra(msgKey);
            String srvTimeStamp = nIntent.getStringExtra(timeKey);

            // Both extras present marks a launch from the notification, and only then is the
            // notification cancelled. A normal launch has neither extra and leaves it alone.
            if (msg != null && srvTimeStamp != null) {
                //These extras have the information your app needs display
                Log.i("Mantis-DeviceMessagingService", msg);
                // clear the notification
                NotificationManager mNotificationManager = (NotificationManager) getBaseActivity().
                        getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(APP_NOTIFICATION_ID);
            }

        }

        // A new receiver is built on each resume. The filter matches the action and category that
        // ADMResponseHandler sets on its broadcast.
        m_msgReceiver = createBroadcastReceiver(msgKey, timeKey);
        IntentFilter messageIntentFilter = new IntentFilter(intentAction);

        messageIntentFilter.addCategory(msgCategory);

        getBaseActivity().registerReceiver(m_msgReceiver, messageIntentFilter);
    }

    private BroadcastReceiver createBroadcastReceiver(final String msgKey, final String timeKey) {

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent broadcastIntent) {
                if (broadcastIntent != null) {
                    String msg = broadcastIntent.getStringExtra(msgKey);
                    String srvTimeStamp = broadcastIntent.getStringExtra(timeKey);

                    if (msg != null && srvTimeStamp != null) {
                        //These extras have the information your app needs display
                        Log.i("Mantis-DeviceMessagingService", msg);
                    }
                    // clear the notification
                    NotificationManager mNotificationManager = (NotificationManager) getBaseActivity().
                            getSystemService(Context.NOTIFICATION_SERVICE);
                    // This cancel runs for any non-null broadcast, even when an extra is missing,
                    // unlike the matching check in onResume.
                    mNotificationManager.cancel(APP_NOTIFICATION_ID);
                }
            }
        };
        return broadcastReceiver;
    }
}
