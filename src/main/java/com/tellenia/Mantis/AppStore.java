package com.tellenia.Mantis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AppStore
{
	static protected final String TAG = "Mantis-AppStore";
    public static final String PREFS_NAME = "MantisPrefsFile";
	private boolean m_debug = false;
    private boolean m_storeEnabled = true;
	private Activity m_rootActivity;
	private Context m_context;
	private Map<String, String> m_productMap;
	private Set<String> m_productList;
	private Set<String> m_pendingDownloads;
	private String m_currentUser;
	private boolean m_queryActivated = false;

	
	private static final String DEBUG_TITLE = "Title";
	private static final String DEBUG_DESC = "Description.";
	private static final String DEBUG_PRICE = "$1.69";
	
	private static final String BACKGROUND_DOWNLOAD = "BACKGROUND_DOWNLOAD";

	public AppStore(Activity activity)
	{
		m_rootActivity = activity;
		m_context = m_rootActivity.getApplicationContext();
		m_productMap = new HashMap<String, String>();
		m_productList = new HashSet<String>();
		m_pendingDownloads = new HashSet<String>();
	}
	
	// JAVA INTERFACE: Native (C++) side calling to Java to query the app store to refresh
	// its catalog.
	public void queryAppStore()
	{
		setHasQueriedItems(true);
		downloadPendingItems();
	}
	
	// JAVA INTERFACE: Native (C++) side calling to Java; notifying java it can start
	// performing queries to the app store.
	public synchronized void setHasQueriedItems(boolean val)
	{
		m_queryActivated = val;
	}
	
	// JAVA INTERFACE: Native (C++) side calling to Java; asks whether it should start
	// querying the app store.
	public synchronized boolean getHasQueriedItems()
	{
		return m_queryActivated;
	}
	
	protected boolean getStripCurrencyChar() {
		return false;
	}
	
	public boolean isIAPPurchased(String alias)
	{
		
		boolean isPurchased = getSharedPreferencesForCurrentUser().getBoolean(alias, false);
		return isPurchased;
	}
	
	public void setStoreEnabled(boolean enabled)
	{
		m_storeEnabled = enabled;
	}
	
	public boolean isStoreEnabled()
	{
		return m_storeEnabled;
	}
	
	public String getAliasFromSku(String sku)
	{
		// The alias of a sku is used as its shared preferences key.
		return m_productMap.get(sku);
	}
	
	public String getPreferencesKey(String sku)
	{
		// The shared preferences key of a sku is its alias.
		return getAliasFromSku(sku);
	}
	
	public Activity getRootActivity()
	{
		return m_rootActivity;
	}
	
	public Context getContext()
	{
		return m_context;
	}
	
	public Set<String> getProductList()
 	{
		return m_productList;
 	}
	
	public Set<String> getPendingDownloads()
	{
		return m_pendingDownloads;
	}
	
	public void clearPendingDownloads()
	{
		m_pendingDownloads.clear();
	}
	
	public void addPendingDownload(String sku)
	{
		m_pendingDownloads.add(sku);
	}
	
	public void downloadPendingItems()
	{
		for(String sku : m_pendingDownloads)
		{
			initiateDownload(sku);
		}
		clearPendingDownloads();
	}
	
	public void validateSku(String sku)
	{
		SharedPreferences settings = getSharedPreferencesForCurrentUser();
		SharedPreferences.Editor editor = getSharedPreferencesEditor();
		String key = getPreferencesKey(sku);
		boolean isDataOnDevice = settings.getBoolean(key, false);
		if (!isDataOnDevice)
		{
			if(key != null && key.length() > 0) {
				editor.putBoolean(key, true);
				editor.commit();
			}

			Log.d(TAG, ", tentative download of sku - " + sku);
			initiateDownload(sku);
		}
	}
	
	public void addToStoreQueryList(String sku, String alias)
	{
		m_productMap.put(sku, alias);
		m_productList.add(sku);
	}
	
	public void buildDebugProductList(Activity activity)
	{
		for(String sku : m_productList)
		{
			refreshItemFromStore(sku, DEBUG_TITLE, DEBUG_DESC, DEBUG_PRICE);
		}
	}
	
	protected static boolean isPackageInstalled(Activity activity, String PackageName)
	{
		boolean result = false;
		List<PackageInfo> packages = activity.getApplication().getPackageManager().getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) 
		{
			if (packageInfo.packageName.equals(PackageName)) 
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
    //
    // getConnectionType()
    // 
    // Should only be called if we have verified that we actually have a connection, 
    // and are not retrieving the last registered connection.
    //
    public String getConnectionType()
    {
    	String connectionType = "NONE";
    	if (m_context == null)
    	{
    		Log.d(TAG, "getConnectionType: m_context is null, returning no connection");
    	}
    	else
    	{
	    	ConnectivityManager conMan = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	if (conMan == null)
	    	{
	    		Log.d(TAG, "getConnectionType: ConnectivityManager is null, returning no connection");
	    	}
	    	else
	    	{
		    	// get Mobile Data network info
		    	NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		    	// get WiFi network info
		    	NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    	
				if (mobileInfo != null)
				{
			    	NetworkInfo.State state = mobileInfo.getState();
			    	if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)
			    	{
			    		connectionType = "3G";
			    	}
				}
				
				if (wifiInfo != null)
				{
					NetworkInfo.State state = wifiInfo.getState();
					if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)
					{
						connectionType = "WIFI";
					}
				}
	    	}
    	}
    	return connectionType;
    }

    /**
     * Returns true if an in-app-purchase app store is installed. 
     */
    public static boolean IsInstalled()
    {
    	return false;
    }
    
    // JAVA INTERFACE: To be called when native side detects a tentative purchase.
    public void pendingPurchase(String Sku)
    {
		Log.d(TAG, "tentative purchase of Item: " + Sku);
    }
    	
    
    public void markAsPurchased(String sku)
    {
		SharedPreferences.Editor editor = getSharedPreferencesEditor();
	    String key = getPreferencesKey(sku);
		editor.putBoolean(key, true);
		editor.commit();
    }
    
    public void onCreate()
    {
    	Log.d(TAG, "onCreate");
    	
    	// Initialize AppStore system
    	nativeInitialize(getStripCurrencyChar());
    	
    	// In debug mode, fill the catalog with placeholder items.
    	if (m_debug)
    	{
    		buildDebugProductList(getRootActivity());
    	}
    }
    
    public void onStart()
    {
    	Log.d(TAG, "onStart");
    }
    
    public void onStop()
    {
    	Log.d(TAG, "onStop");
    }
    
    public void onResume()
    {
    	Log.d(TAG, "onResume");
    }
    
    public void onDestroy()
    {
    	Log.d(TAG, "onDestroy");
    	
    	// Shutdown AppStore system
    	nativeCleanUp();
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	Log.d(TAG, "onActivityResult");
    }
    
	/**
	 * Wraps the calling of getSharedPreferences.
	 * Access to SharedPreferences should be isolated to this and the child classes
	 * to ensure that developers do not inadvertently fork calls.
	 * 
	 * @return SharedPreferences instance
	 */
	public SharedPreferences getSharedPreferencesForCurrentUser() {
		SharedPreferences settings = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings;
	}
	
	/**
	 * Wraps the Editor instance returned by getSharedPreferences() for the current user.
	 * 
	 * @return Editor instance
	 */
	public SharedPreferences.Editor getSharedPreferencesEditor() {
		return getSharedPreferencesForCurrentUser().edit();
	}
	
	/**
	 * Outputs all keys and values in the current user's SharedPreferences
	 */
	public void dumpSharedPreferences() {
		Map<String,?> map = getSharedPreferencesForCurrentUser().getAll();
		Log.v(TAG, "**************SHARED PREFS START********************");
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			Log.v(TAG, entry.getKey() + ": " + entry.getValue().toString());
		}
		Log.v(TAG, "**************SHARED PREFS END********************");
	}

	/**
	 * Returns the current user on Amazon
	 * 
	 * @return String representing the current user ID
	 */
	public String getCurrentUser() {
		return m_currentUser;
	}
	
	/**
	 * Sets the current user on Amazon
	 * 
	 * @param currentUser the current Amazon user ID
	 */
	public void setCurrentUser(String currentUser) {
		Log.v(TAG, ": Setting User" + currentUser);
		m_currentUser = currentUser;
	}
	
	/**
	 * Reinitializes the store; only logs here.
	 */
	public void reinitStore()
	{
		Log.v(TAG, "reinitStore");
	}
    
	
    // NATIVE INTERFACE: Initializes the native store code
    private native void nativeInitialize(boolean stripCurrencyChar);

    // NATIVE INTERFACE: Notifies the native side that an item was purchased.
    public native void onItemPurchased(String Sku);

    // NATIVE INTERFACE: Passes item details refreshed from the store catalog to the native side.
    public native void refreshItemFromStore(String Sku, String Title, String Description, String Price);
    
    // NATIVE INTERFACE: Tells the native side that the catalog has been received
    public native void onCatalogReceived(int EntryCount);
    
    // NATIVE INTERFACE: Asks the native side to download the content for a sku.
    public native void initiateDownload(String Sku);
    
    // Cleanup
    private native void nativeCleanUp();

 }
