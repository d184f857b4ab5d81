/*
 * Receives the callbacks of the Amazon in-app purchasing SDK and hands each response to an
 * AsyncTask that turns it into store state. At startup the calls form a chain. The SDK becomes
 * available, then the user id is requested, then purchase updates are requested from the offset
 * saved under the "offset" preference, or from the beginning when none is saved. Entitlements are
 * boolean shared preferences keyed by each sku's alias from AmazonStore: purchases and updates set
 * them, and revocations clear them. Item data and purchases reach the native side through
 * AmazonStore's native methods.
 */
package com.tellenia.Mantis;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Map;
import java.util.Set;

public class AmazonIAPObserver extends BasePurchasingObserver {

	private static final String TAG = "AmazonIAP";
	/**
	 * Preference key that holds the serialized purchase updates offset. It is written by the
	 * updates task and read by the purchase and user id tasks, so each later request resumes where
	 * the last page ended.
	 */
	private static final String OFFSET = "offset";
	/**
	 * Owning store that supplies the current user, the sku to alias mapping, the preferences and
	 * the native callbacks every task uses.
	 */
	AmazonStore m_amazonStore = null;
	Activity m_owningActivity = null;
	Context m_context = null;

	public AmazonIAPObserver(Activity activity, AmazonStore amazonStore) {
		super(activity);
		m_owningActivity = activity;
		m_amazonStore = amazonStore;
		m_context = m_owningActivity.getApplicationContext();
	}

	/* (non-Javadoc)
	 * @see com.amazon.inapp.purchasing.BasePurchasingObserver#onSdkAvailable(boolean)
	 */
	@Override  
	public void onSdkAvailable(boolean isSandboxMode) { 
		super.onSdkAvailable(isSandboxMode);
		Log.v(TAG, "onSdkAvailable recieved: Response - " + isSandboxMode);
		// First step of the startup chain; the answer arrives in onGetUserIdResponse, which in
		// turn leads to the purchase updates request.
		PurchasingManager.initiateGetUserIdRequest();
	}  

	/* (non-Javadoc)
	 * @see com.amazon.inapp.purchasing.BasePurchasingObserver#onGetUserIdResponse(com.amazon.inapp.purchasing.GetUserIdResponse)
	 */
	@Override  
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
		super.onGetUserIdResponse(getUserIdResponse);
		Log.v(TAG, "onGetUserIdResponse received: Response -" + getUserIdResponse);
		Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
		Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
		// The task records the user on a worker thread, and its onPostExecute then starts the
		// purchase updates request.
		GetUserIdAsyncTask getUserIdAsyncTask = new GetUserIdAsyncTask();
		getUserIdAsyncTask.execute(getUserIdResponse);  
	}  

	/* (non-Javadoc)
	 * @see com.amazon.inapp.purchasing.BasePurchasingObserver#onItemDataResponse(com.amazon.inapp.purchasing.ItemDataResponse)
	 */
	@Override  
	public void onItemDataResponse(ItemDataResponse itemDataResponse) {  
		super.onItemDataResponse(itemDataResponse);
		Log.v(TAG, "onItemDataResponse received");
		Log.v(TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
		Log.v(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());
		// The task forwards each returned item to the native side and then reports the catalog as
		// received.
		ItemDataAsyncTask itemDataAsyncTask = new ItemDataAsyncTask();
		itemDataAsyncTask.execute(itemDataResponse);
	}  

	/* (non-Javadoc)
	 * @see com.amazon.inapp.purchasing.BasePurchasingObserver#onPurchaseResponse(com.amazon.inapp.purchasing.PurchaseResponse)
	 */
	@Override  
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		super.onPurchaseResponse(purchaseResponse);
		Log.v(TAG, "onPurchaseResponse recieved");
		Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
		// The task sets the entitlement flag and notifies the native side; a response for a
		// different user also triggers a purchase updates request.
		PurchaseAsyncTask purchaseAsyncTask = new PurchaseAsyncTask();
		purchaseAsyncTask.execute(purchaseResponse);
	}  

	/* (non-Javadoc)
	 * @see com.amazon.inapp.purchasing.BasePurchasingObserver#onPurchaseUpdatesResponse(com.amazon.inapp.purchasing.PurchaseUpdatesResponse)
	 */
	@Override  
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
		super.onPurchaseUpdatesResponse(purchaseUpdatesResponse);
		Log. v(TAG, "onPurchaseUpdatesRecived recieved: Response -"  + purchaseUpdatesResponse);	
		Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
		Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());
		// When the response reports more pages, the task issues the next request, and that answer
		// arrives back here.
		PurchaseUpdatesAsyncTask purchaseUpdatesAsyncTask = new PurchaseUpdatesAsyncTask();
		purchaseUpdatesAsyncTask.execute(purchaseUpdatesResponse);
	}
	
	/**
	 * Called by AmazonStore.queryAppStore with every sku registered through addToStoreQueryList;
	 * the answer comes back through onItemDataResponse.
	 */
	public void requestItemData(Set<String> skus) {
		Log.v(TAG, ": requestStockList");
		PurchasingManager.initiateItemDataRequest(skus);
	}  
	
	private void printReceipt(Receipt r)
	{		
		Log.v(TAG, 
				String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s",
					  r.getItemType(), r.getSku(), r.getSubscriptionPeriod() ));
	}
	/******************************* PRIVATE ASYNC TASKS **************************************/

	private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

		/**
		 * Runs on a worker thread. A response for any user other than the current one is dropped
		 * and returns false, and so is every response while no user is set, because getCurrentUser
		 * is then null. Revocations are applied before the status is checked, so a revoked sku's
		 * flag is cleared even on FAILED. Only SUCCESSFUL returns true.
		 */
		@Override
		protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
			Log.v(TAG, "PurchaseUpdatesAsyncTask:doInBackground");
			PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
			boolean requestSucceeded = false;
			SharedPreferences settings = m_amazonStore.getSharedPreferencesForCurrentUser();
			SharedPreferences.Editor editor = m_amazonStore.getSharedPreferencesEditor();
			String currentUser = m_amazonStore.getCurrentUser();
			if (!purchaseUpdatesResponse.getUserId().equals(currentUser))
			{
				// Response is for a different user; ignore it.
			}
			else {
				//iterate through the purchase updates object and process receipts and revocations.
				//If an item on the revoked Skus has been entitled  for the customer, 
				//entitlement must be removed from the device.  
				for(String sku : purchaseUpdatesResponse.getRevokedSkus()) {
					Log.v(TAG, "Revoking Sku:" + sku);
					String alias = "";
					try {
						alias = m_amazonStore.getPreferencesKey(sku);
						// A sku with no alias has nothing to clear, but the commit still runs.
						if(alias != null && alias.length() > 0) {
							editor.putBoolean(alias, false);
						}
						// Committed per sku, so an exception on a later sku leaves the earlier
						// revocations stored.
						editor.commit();
					}
					catch (Exception ex) {
						Log.e(TAG, ex.toString());
					}
				}
	
				Log.v(TAG, "purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus: " +
						    purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus() );
				// Only SUCCESSFUL and FAILED are handled; any other status leaves the result
				// false.
				switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()){  
					case SUCCESSFUL: {
						Log.v(TAG, "purchaseUpdatesResponse:Success");
						String alias = "";
						for(Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
							// Entitle the customer for the items in the receipt and
							// download items that were not flagged in the shared prefs before.
	
							String sku = receipt.getSku();
							Log.v(TAG, "Receipt for sku: "+sku);
							try {
								alias = m_amazonStore.getPreferencesKey(sku);
								// inPrefs is the flag as committed before this receipt. A sku not
								// yet flagged counts as lost content and is downloaded after being
								// flagged.
								boolean inPrefs = settings.getBoolean(alias, false);
								Log.v(TAG, "Value in prefs for sku: " + sku + " is " + inPrefs);
								switch (receipt.getItemType()){			
									case ENTITLED:
										//entitle the user for the purchased product
										Log.v(TAG, "receipt for ENTITLEMENT:" + sku );
										if(alias != null && alias.length() > 0) {
											Log.e(TAG, "Purchase update task response, entitling IAP: " + sku);
											editor.putBoolean(alias, true);
										}
										editor.commit();
										
										//only download if we had no saved value for this key.
										if (!inPrefs)
										{
											// A download starts at once only after queryAppStore
											// has run. Before that the sku waits in the pending
											// set, which queryAppStore drains through
											// downloadPendingItems.
											if (m_amazonStore.getHasQueriedItems())
											{
												Log.e(TAG, "Initiate download of lost item: " + sku);
												m_amazonStore.initiateDownload(sku);
											}
											else
											{
												Log.e(TAG, "Add lost item: " + sku + " to pending downloads");
												m_amazonStore.addPendingDownload(sku);
											}
										}
										break;
									case SUBSCRIPTION:  // Other IAP Types are not currently handled in Mantis
										Log.v(TAG, "receipt for SUBSCRIPTION:" + sku );
										break;                   
								} 
								printReceipt(receipt); 
			
							}  
							catch (Exception ex) {
								Log.e(TAG, ex.toString());
							}	
						}
						// store the updated offset into the shared prefs.
						Offset newOffset = purchaseUpdatesResponse.getOffset();
						// Saved after all receipts on this page, so the next updates request
						// starts after the receipts already seen.
						editor.putString(OFFSET, newOffset.toString());
						editor.commit();
						// Each page saves its offset and requests the next one, so the chain of
						// requests ends with the first response that reports no more.
						if(purchaseUpdatesResponse.isMore()) {
							Log.v(TAG, "Initiating Another Purchase Updates with offset: " + newOffset.toString());
							PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
						}
						requestSucceeded = true;
						break;
					} 
					case FAILED: {  
						break;  
					}  
				}  
			}
			return requestSucceeded;

		} // !doInBackground
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result)
			{
			}
        }
		
	} // !PurchaseUpdatesAsyncTask
	
	private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {

		/**
		 * A response for a user other than the current one, including any response while no user
		 * is set, makes that user current. It then starts a purchase updates request from the
		 * saved offset before the purchase itself is handled. SUCCESSFUL and ALREADY_ENTITLED set
		 * the alias flag, call onItemPurchased and return true; FAILED and INVALID_SKU only log.
		 */
		@Override
		protected Boolean doInBackground(PurchaseResponse... params) {
			PurchaseResponse purchaseResponse = params[0];
			boolean result = false;	
			String currentUser = m_amazonStore.getCurrentUser(); 
			boolean setNewUser = (!purchaseResponse.getUserId().equals(currentUser));
			if(setNewUser)
			{
				m_amazonStore.setCurrentUser(purchaseResponse.getUserId());
				Log.v(TAG, "PurchasingManager.initiatePurchaseUpdatesRequest initiated from doInBackground");
				PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(m_amazonStore.getSharedPreferencesForCurrentUser().getString(OFFSET,Offset.BEGINNING.toString())));
			}	

			m_amazonStore.getSharedPreferencesForCurrentUser();
			SharedPreferences.Editor editor = m_amazonStore.getSharedPreferencesEditor();

			switch (purchaseResponse.getPurchaseRequestStatus())
			{
			case SUCCESSFUL:
				Receipt receipt = purchaseResponse.getReceipt();
				switch (receipt.getItemType()) {
					//if we're purchasing an entitlement, store receipt
					case ENTITLED:
						//store a flag in shared prefs (under the item's alias) to indicate the user has been entitled for this item. 
						try {
							String key = m_amazonStore.getPreferencesKey(receipt.getSku());
							if(key != null && key.length() > 0) {
								editor.putBoolean(key, true);
							}
						}
						catch (Exception ex) {
							 Log.e(TAG, ex.toString());
						 }
						 break;
					case SUBSCRIPTION:  // Other IAP Types are not currently handled in Mantis
						break;  
				} 
				// The commit and onItemPurchased sit outside the item type switch, so the native
				// side hears of every successful purchase, subscriptions included.
				editor.commit();
				printReceipt(purchaseResponse.getReceipt()); 
				m_amazonStore.onItemPurchased(receipt.getSku());
				result = true;
				break;
			case ALREADY_ENTITLED:
				// The response is matched to its sku through the request id that
				// AmazonStore.pendingPurchase recorded when it started the purchase.
				String requestId = purchaseResponse.getRequestId();
				String sku = m_amazonStore.getProductID(requestId);
				String key = m_amazonStore.getPreferencesKey(sku);
				if(key != null && key.length() > 0) {
					editor.putBoolean(key, true);
				}
				editor.commit();
				m_amazonStore.onItemPurchased(sku);
				result = true;
				break;
			case FAILED:
				// The sku is looked up from the recorded request id only for the log message.
				Log.v(TAG, "Failed purchase for request" + m_amazonStore.getProductID(purchaseResponse.getRequestId()));
				break;
			case INVALID_SKU:
				Log.v(TAG, "Invalid Sku for request " + m_amazonStore.getProductID(purchaseResponse.getRequestId()));
				break;
			}
			return result;  
		}
	} // !PurchaseAsyncTask
	
	private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {

		/**
		 * Returns nothing; its effect is the calls into the native side. Statuses other than the
		 * three handled cases only log.
		 */
		@Override
		protected Void doInBackground(ItemDataResponse... params) {
			Log.v(TAG, "ItemDataAsyncTask - doInBackground");
			ItemDataResponse itemDataResponse = params[0];
			switch (itemDataResponse.getItemDataRequestStatus())
			{		
				case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:  
					//Unavailable skus are only logged; the available items
					//are then processed like a successful response.
					for(String unavailableSku : itemDataResponse.getUnavailableSkus()) {
						Log.v(TAG, "Unavailable SKU:" + unavailableSku);
					}
				case SUCCESSFUL:
					Map<String, Item> items = itemDataResponse.getItemData();
					for(String key : items.keySet()) {
						Item i = items.get(key);
						Log.v(TAG, String.format( "Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
													i.getTitle(), i.getItemType(), i.getSku(), i.getPrice(), i.getDescription()));
						
						// Pass title, price and description from the store to the native side
						m_amazonStore.refreshItemFromStore(i.getSku(), i.getTitle(), i.getDescription(), i.getPrice());
					} 
					// Sent after every item has been refreshed, with the count of available items
					// only. For example, three requested skus with one unavailable report 2.
					m_amazonStore.onCatalogReceived(items.size());
					break;
				case FAILED:
					Log.v(TAG, "ItemDataAsyncTask - Failed: " + itemDataResponse.getItemDataRequestStatus());
					break;

				default: 
				{
					Log.v(TAG, "ItemDataAsyncTask, RequestStatus:" + itemDataResponse.getItemDataRequestStatus());
				}
			}
			return null;
		}
	} // !ItemDataAsyncTask
	
	private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {

		/**
		 * On success this records the user id, and the result decides in onPostExecute whether the
		 * startup chain continues.
		 */
		@Override
		protected Boolean doInBackground(GetUserIdResponse... params) {
			Log.v(TAG, "GetUserIdAsyncTask - doInBackground");
			GetUserIdResponse getUserIdResponse = params[0];
			boolean result = false;
			if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
				Log.v(TAG, "onGetUserIdResponse: Success, user id: " + getUserIdResponse.getUserId());  
				String userId = getUserIdResponse.getUserId();  
				m_amazonStore.setCurrentUser(userId);
				result = true;
			} else {  
				Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");  
				result = false;
			}
			return result;
		}

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result)
            {
            	Log.v(TAG, "PurchasingManager.initiatePurchaseUpdatesRequest initiated from GetUserIdAsyncTask.onPostExecute");
            	// Runs on the UI thread after the user is stored, so the updates response can be
            	// compared against it. The request resumes from the saved offset, or from
            	// Offset.BEGINNING when none is stored.
            	PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(m_amazonStore.getSharedPreferencesForCurrentUser().getString(OFFSET, Offset.BEGINNING.toString())));
            }
        }
		
	} // !GetUserIdAsyncTask
} // !AmazonIAPObserver
