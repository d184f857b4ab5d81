/*
 * Implements the app store on Google Play In-app Billing through an IabHelper. onCreate builds the
 * helper with the public key from Security and starts its asynchronous setup, whose result enables
 * or disables the store. queryAppStore runs only once setup is complete: it posts an AsyncTask
 * from the UI thread that asks about every product, and the results come back through
 * refreshItemFromStore and onCatalogReceived. A purchase starts in pendingPurchase and launches
 * the billing flow with a fixed request code. The result comes back through onActivityResult to
 * the helper and ends in m_purchaseCompleteListener, which records the product in per-user
 * preferences and notifies the app. onResume and the purchase callback clear a stuck in-progress
 * flag so that a new operation can start.
 */
package com.tellenia.Mantis;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleStore extends AppStore
{
	private static final String TAG = "Mantis-GoogleStore";

	/**
	 * The package name IsInstalled checks for through isPackageInstalled.
	 */
	private static final String GooglePackageName = "com.android.vending";

	// Request code for the IAB onActivityResult handler- Must not overlap
	// with any other requestCode values used in Activities!
	private static final int PURCHASE_FLOW_REQUEST_CODE 		= 1001; 

	/**
	 * When true, pendingPurchase skips billing and grants the product at once through onPurchase.
	 */
	private boolean testFakeTransactions = false;

	/**
	 * Null until onCreate and again after onDestroy.
	 */
	private  IabHelper    m_IabHelper 	= null;
	
	/**
	 * Reused by every query: it is cleared and refilled from getProductList before each inventory
	 * request.
	 */
	private List<String> m_querySkuList;

	public GoogleStore(Activity activity)
	{
		super(activity);
		
		Log.d(TAG, ": Created");

		m_querySkuList = new ArrayList<String>();
	}

	//*****************************************************************************
	// IsInstalled
	//*****************************************************************************
	public static boolean IsInstalled( Activity activity )
	{
		return isPackageInstalled(activity, GooglePackageName);
	}

	//*****************************************************************************
	// queryAppStore
	//*****************************************************************************
	public void queryAppStore()
	{
		if (m_IabHelper != null)
		{
			// A query made before setup completes is dropped; nothing here retries it.
			if(m_IabHelper.isSetUpComplete())
			{
				super.queryAppStore();

				// The AsyncTask is created and executed on the UI thread, as AsyncTask requires,
				// while its work runs in the background.
				getRootActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						QueryInventoryAsyncTask queryInventoryTask = new QueryInventoryAsyncTask();
						queryInventoryTask.execute();
					}
				});
			}
		}
	}

	//*****************************************************************************
	// getCurrentUser
	//*****************************************************************************
	public String getCurrentUser()
	{
		return "google";
	}

	//*****************************************************************************
	// onCreate
	//*****************************************************************************
    public void onCreate()
    {
    	super.onCreate();

		// The guard keeps a repeated onCreate from building a second helper.
		if (m_IabHelper == null)
		{
			String base64EncodedPublicKey = Security.getPublicKey();

            m_IabHelper = new IabHelper(getRootActivity(), base64EncodedPublicKey);

            // enable debug logging (for a production application, you should set this
            // to false).
            m_IabHelper.enableDebugLogging(true, TAG);

            // start setup. this is asynchronous and the specified listener
            // will be called once setup completes.
            Log.d(TAG, "Starting setup.");
            initInAppPurchaseHelper();
		}
    }

    //*****************************************************************************
  	// initInAppPurchaseHelper
  	//*****************************************************************************
	protected void initInAppPurchaseHelper() {
		if (m_IabHelper != null) {
            m_IabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result)
				{
					Log.d(TAG, "onIabSetupFinished");
					// The store's enabled state follows only the setup result; a failure leaves
					// the helper in place, so reinitStore can try setup again.
					if (!result.isSuccess()) {
						// there was a problem.
						Log.d(TAG, "Problem setting up In-app Billing: " + result);
						setStoreEnabled(false);
					}
					else
					{
						setStoreEnabled(true);
					}
				}
			});
		}
	}

	//*****************************************************************************
  	// reinitStore
  	//*****************************************************************************
	public void reinitStore ()
	{
		// Runs setup again on the existing helper; it does nothing when the helper is null, for
		// example after onDestroy.
		initInAppPurchaseHelper();
	}

    //*****************************************************************************
	// onDestroy
	//*****************************************************************************
    public void onDestroy() {
    	super.onDestroy();

    	if (m_IabHelper != null) {
            // Nulling the helper after disposal makes every later null check treat the store as
            // not set up.
            m_IabHelper.disposeWhenFinished();
            m_IabHelper = null;
        }
    }

    //*****************************************************************************
	// onResume
	//*****************************************************************************
    public void onResume() {
    	super.onResume();
		//If there is a purchase in progress, halt it
		if(m_IabHelper != null && m_IabHelper.mAsyncInProgress)
		{
			Log.d(TAG, "cleaning up old transaction");
			// Clearing the flag lets the next purchase or inventory query start instead of being
			// refused as in progress.
			m_IabHelper.flagEndAsync();
		}
    }

    //*****************************************************************************
  	// onActivityResult
  	//
  	// The IabHelper handles the purchase result and reports it to
  	// m_purchaseCompleteListener, where purchased items are granted.
  	//*****************************************************************************
      public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (m_IabHelper != null)
		{
			// Result purely from Google Play IAB service.
			m_IabHelper.handleActivityResult(requestCode, resultCode, data);
		}
      }

      //*****************************************************************************
      // onPurchase
      //   Stores the purchase in the current user's preferences and notifies
      // the app.
      //*****************************************************************************
      protected void onPurchase(String productID)
      {
    	  // Called before getSharedPreferencesEditor; the preferences it returns are not kept
    	  // here.
    	  getSharedPreferencesForCurrentUser();
    	  SharedPreferences.Editor ed = getSharedPreferencesEditor();

    	  try {
    		  String prefKey = getPreferencesKey(productID);
    		  // A product with a null or empty key is not stored, but it is still reported through
    		  // onItemPurchased below.
    		  if (prefKey != null && prefKey.length() > 0)
    		  {
    			  ed.putBoolean(prefKey,true);
    		  }
    		  ed.commit();
    	  }
    	  catch(Exception e) {
     		Log.e(TAG, e.toString());

    	  }
          // Reached even if storing threw, since the exception is only logged.
          onItemPurchased(productID);
      }

      //*****************************************************************************
      // pendingPurchase
      //*****************************************************************************
      @Override
      public void pendingPurchase(String productID)
      {
    	  super.pendingPurchase(productID);

        //If there is a purchase in progress, halt it
        if(m_IabHelper != null && m_IabHelper.mAsyncInProgress)
        {
      	  // The new purchase is dropped while another billing operation runs; nothing is queued.
      	  Log.e(TAG, "Exiting pending purchase due to another transaction in progress");
        }
        else
        {
        	if(testFakeTransactions)
        	{
        		// fake instant purchases for testing
        		onPurchase(productID);
        	}
        	else
        	{
        		// The developer payload is left blank.
        		String developerPayload = "";
        		try
        		{
        			// Any exception from launching the flow is only logged, and no purchase is
        			// recorded.
        			m_IabHelper.launchPurchaseFlow(getRootActivity(), productID, PURCHASE_FLOW_REQUEST_CODE,
        					m_purchaseCompleteListener, developerPayload);
        		}
        		catch(Exception e) {
        			Log.e(TAG, e.toString());
        		}
        	}
        }
      }

      // Callback for when a purchase is finished
      IabHelper.OnIabPurchaseFinishedListener m_purchaseCompleteListener = new IabHelper.OnIabPurchaseFinishedListener()
      {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			// Safeguard to ensure when encountering a failed call, we reset state
			if(m_IabHelper != null && m_IabHelper.mAsyncInProgress)
			{
				Log.d(TAG, "cleaning up old transaction");
				m_IabHelper.flagEndAsync();
			}

			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			// Failures and rejected payloads return before onPurchase, so nothing is stored or
			// granted for them.
			if (result.isFailure())
			{
				Log.d(TAG, "Error purchasing: " + result);
				return;
			}
			else if (!verifyDeveloperPayload(purchase))
			{
				Log.d(TAG, "Error purchasing. Authenticity verification failed.");
				return;
			}

			// The SKU reported by the purchase, not the productID originally requested, is what
			// gets stored and reported.
			onPurchase(purchase.getSku());
		}
	};

	 /** Verifies the developer payload of a purchase; currently accepts every purchase. */
	private boolean verifyDeveloperPayload(Purchase p)
	{
		p.getDeveloperPayload();
		return true;
	}

	/**
	 * Builds the SKU list on a background thread and hands it to the helper together with
	 * m_queryCatalogListener, which receives the result.
	 */
	private class QueryInventoryAsyncTask extends AsyncTask<Void, Void, Void>
	{
		protected Void doInBackground(Void... args) {

			if( m_queryCatalogListener != null) {
				Log.d(TAG, "Querying Google Play for Inventory");
				m_querySkuList.clear();
				for (String id : getProductList()){
					m_querySkuList.add(id);
				}
				if (m_IabHelper != null)
				{
					m_IabHelper.queryInventoryAsyncX(true, m_querySkuList, null,  m_queryCatalogListener);
				}
				else
				{
					// Reached when onDestroy has nulled the helper between queryAppStore and this
					// background run.
					Log.d(TAG, "Querying store too early before IabHelper has been setup properly");
				}
		   }
		   return null;
		}
	}

      //*****************************************************************************
      // Listener that's called when we finish querying the items and subscriptions
      // we own
      //*****************************************************************************
      private IabHelper.QueryInventoryFinishedListener m_queryCatalogListener =
         new IabHelper.QueryInventoryFinishedListener() {
      	  public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
      		Log.d(TAG, "onQueryInventoryFinished");
                if (result.isFailure()) {
              	  Log.d(TAG, "Inventory query failed: " + result);
                }
                else {
                	int catalogItems = 0;

                	// Walks the app's own product list rather than the inventory, so products the
                	// store does not return are skipped and not counted; five products with three
                	// known to the store give onCatalogReceived(3).
                	for(String skuName : getProductList())
                	{
                   	 SkuDetails item = inventory.getSkuDetails(skuName);
                   	 if(item != null)
                   	 {
	                   		 final String sku = item.getSku();
	                   		 Log.v(TAG, String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
	                   				 item.getTitle(), item.getType(), sku, item.getPrice(), item.getDescription()));
	                 			refreshItemFromStore(item.getSku(),item.getTitle(),item.getDescription(),item.getPrice());
	                 			catalogItems++;
                   	 }
              		}
                	onCatalogReceived(catalogItems);
                }
      	  }
      };
}
