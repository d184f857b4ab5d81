/*
 * Specializes device messaging for Google Cloud Messaging through GCMRegistrar. The constructor
 * checks the device and manifest and sets the shared device type. register, run from the base
 * onCreate, either reuses an ID the registrar already holds or starts a new registration with the
 * sender ID, and it is skipped entirely in debug builds as reported by native code. onDestroy runs
 * the base native cleanup before releasing the registrar.
 */
package com.tellenia.Mantis;

import android.app.Activity;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

//*****************************************************************************
// GoogleCloudMessagingService
//*****************************************************************************
public class GoogleCloudMessagingService extends DeviceMessagingService 
{
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	//*****************************************************************************
	// GoogleCloudMessagingService
	//*****************************************************************************
	public GoogleCloudMessagingService(Activity activity)
	{
		super(activity);
		
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(activity);
		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(activity);
		
		// Overwrites the static field shared with the base class, so getDeviceType reports this
		// value from then on.
		s_deviceType = "android-google";
	}
	

	//*****************************************************************************
	// register
	//*****************************************************************************
	public void register()
	{
		super.register();

		// In debug builds nothing is registered, so the registration ID stays empty and
		// isRegistered stays false.
		if ( !MantisRaw.isDebugBuild())
		{
			final String regId = GCMRegistrar.getRegistrationId(getBaseActivity());
			if (regId.equals("")) 
			{
				Log.d(TAG, "registering device with GCM" );
				// No ID is stored on this path; only an ID the registrar already holds is copied
				// into the shared field, in the branch below.
				GCMRegistrar.register(getBaseActivity().getApplicationContext(), GCM_SENDER_ID );
			} 
			else 
			{
				Log.d(TAG, "already registered device with GCM" );
				GoogleCloudMessagingService.setRegistrationID( regId );
			}
		}
	}

	public void onDestroy()
	{
		super.onDestroy();

		// Runs after the native cleanup in super.onDestroy.
		GCMRegistrar.onDestroy(getBaseActivity().getApplicationContext());
	}
}
