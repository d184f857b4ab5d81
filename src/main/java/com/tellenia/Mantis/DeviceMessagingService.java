/*
 * Keeps the app's push-messaging state in static fields (a registration ID, an enabled flag and a
 * device type string) and ties a native messaging layer to the Activity lifecycle. onCreate sets
 * up the native side and then calls register, which here only logs. Subclasses override register
 * to get an ID and store it through setRegistrationID. onDestroy releases the native side, so it
 * should follow a matching onCreate. Because the fields are static, every instance shares them,
 * and the static getters let other code read them without an instance.
 */
package com.tellenia.Mantis;

import android.app.Activity;
import android.util.Log;

//*****************************************************************************
// DeviceMessagingService
//*****************************************************************************
public class DeviceMessagingService {
	public static final String TAG = "Mantis-DeviceMessagingService";
	
	public static final String DELETE_NOTIFICATION_INTENT = "Notification-deleted";
	public static final int APP_NOTIFICATION_ID = 27021978;
	public static final String STARTUPKEY = "from_notification";
	protected static final String PROPERTY_REG_ID	= "ags_reg_id";	// Registration ID
	
	// This is the string that gets registered under the current user account 
	// to Google Cloud Messaging services, and let's us send a notification back
	// to them
	public static String s_registrationID = "";
	
	/**
	 * Starts false, so messaging counts as disabled until setEnabled(true) is called.
	 */
	public static boolean s_isEnabled = false;
	
	/**
	 * Returned by getDeviceType; it stays "INVALID" unless a subclass constructor overwrites it,
	 * as the GCM subclass does with "android-google".
	 */
	protected static String s_deviceType = "INVALID";
	
	/**
	 * Supplied at construction; subclasses reach it through getBaseActivity to pass a context to
	 * their messaging library.
	 */
	private Activity m_baseActivity = null;
	
	public DeviceMessagingService(Activity activity) 
	{
		m_baseActivity = activity;
	}
	
	//*****************************************************************************
	// getBaseActivity
	//*****************************************************************************
	protected Activity getBaseActivity() {
		return m_baseActivity;
	}
	
	//*****************************************************************************
	// register
	//*****************************************************************************
	public void register()
	{
		// The base registration only logs; overriding classes call it through super and then do
		// the real registration.
		Log.d(TAG, "register");		
	}

	//*****************************************************************************
	// onCreate
	//*****************************************************************************
	public void onCreate() 
	{
		Log.d(TAG, "onCreate");
		// Native setup runs before register, so any registration a subclass performs happens after
		// the native layer exists.
		nativeInitialize();	
		register();
	}

	//*****************************************************************************
	// onPause
	//*****************************************************************************
	public void onPause() 
	{
		Log.d(TAG, "onPause");
	}

	//*****************************************************************************
	// onResume
	//*****************************************************************************
	public void onResume() 
	{
		Log.d(TAG, "onResume");
	}
	
	//*****************************************************************************
	// onDestroy
	//*****************************************************************************
	public void onDestroy() 
	{
		Log.d(TAG, "onDestroy");
		// Releases what nativeInitialize set up in onCreate; overriding classes call this through
		// super before their own cleanup.
		nativeCleanUp();	
	}
	
	
	public native void nativeInitialize();
	public native void nativeCleanUp();

	//*****************************************************************************
	// isEnabled
	//*****************************************************************************
	public static boolean isEnabled() { 
		return s_isEnabled; 
	}
	
	//*****************************************************************************
	// getDeviceType
	//*****************************************************************************
	public static String getDeviceType() { 
		Log.d(TAG, "getDeviceType: " + s_deviceType );
		return s_deviceType; 
	}
		
	//*****************************************************************************
	// getDeviceCode
	//*****************************************************************************
	public static String getDeviceCode()
	{
		// Returns whatever ID was stored last, which is the empty string until a registration ID
		// has been set.
		Log.d(TAG, "getDeviceCode: " + s_registrationID);
		return s_registrationID;
	}
	
	//*****************************************************************************
	// setRegistrationID
	//*****************************************************************************
	public static void setRegistrationID(String rid)
	{
		// Writes the shared static field, so isRegistered and getDeviceCode on any instance see
		// the new ID.
		s_registrationID = rid;
	}
	
	//*****************************************************************************
	// setEnabled
	//*****************************************************************************
	public static void setEnabled(boolean isEnabled)
	{
		s_isEnabled = isEnabled;
	}
	
	//*****************************************************************************
	// isRegistered
	//*****************************************************************************
	public static boolean isRegistered()
	{
		// Only the initial empty-string value counts as unregistered; any other stored ID makes
		// this true.
		return !"".equals(s_registrationID);
	}
}
