package com.tellenia.Mantis;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

//*****************************************************************************
// IabHelper: talks to Google Play's in-app billing service (API version 3).
//*****************************************************************************
public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int IABHELPER_ERROR = -1001;
	static final int IABHELPER_VERIFICATION_FAILED = -1003;
	static final int IABHELPER_USER_CANCELLED = -1005;
	static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	private static final String INAPP = "inapp";

	public boolean mAsyncInProgress = false;

	private Context mContext;
	private String mSignatureBase64;
	private boolean mDebugLog = false;
	private String mDebugTag;
	private boolean mSetupDone = false;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		mDebugLog = enable;
		mDebugTag = tag;
	}

	public boolean isSetUpComplete() {
		return mSetupDone;
	}

	public void flagEndAsync() {
		mAsyncInProgress = false;
	}

	//*****************************************************************************
	// startSetup: binds the billing service and checks billing support.
	//*****************************************************************************
	public void startSetup(final OnIabSetupFinishedListener listener) {
		if (mServiceConn != null) {
			if (mSetupDone) listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			return;
		}
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response = IABHELPER_ERROR;
				try {
					response = mService.isBillingSupported(3, mContext.getPackageName(), INAPP);
				} catch (Exception e) {
					logDebug("isBillingSupported: " + e);
				}
				mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Billing v3 not supported."));
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()
				|| !mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(3, "Billing unavailable."));
		}
	}

	public void disposeWhenFinished() {
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mSetupDone = false;
	}

	//*****************************************************************************
	// launchPurchaseFlow: opens Google Play's purchase screen; its result
	// comes back through handleActivityResult.
	//*****************************************************************************
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) throws Exception {
		if (!mSetupDone || mAsyncInProgress) throw new IllegalStateException("Can't start purchase of " + sku);
		Bundle b = mService.getBuyIntent(3, mContext.getPackageName(), sku, INAPP, developerPayload);
		int response = getResponseCode(b);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
			return;
		}
		logDebug("Launching buy intent for " + sku);
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		PendingIntent pendingIntent = b.getParcelable("BUY_INTENT");
		act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		mAsyncInProgress = true;
	}

	//*****************************************************************************
	// handleActivityResult: only a purchase whose signature verifies succeeds.
	//*****************************************************************************
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		if (requestCode != mRequestCode || listener == null) return;
		mPurchaseListener = null;
		flagEndAsync();
		Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
		int response = getResponseCode(extras);
		String purchaseData = extras.getString("INAPP_PURCHASE_DATA");
		Purchase purchase = null;
		IabResult result;
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response != 0 ? response : IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Problem purchasing item.");
		} else if (!Security.verifyPurchase(mSignatureBase64, purchaseData, extras.getString("INAPP_DATA_SIGNATURE"))) {
			result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
		} else {
			try {
				purchase = new Purchase(purchaseData);
				result = new IabResult(0, "Success");
			} catch (Exception e) {
				result = new IabResult(IABHELPER_ERROR, "Bad purchase data.");
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
	}

	//*****************************************************************************
	// queryInventoryAsyncX: queries the sku details on the calling
	// (background) thread; the listener is called on the main thread.
	//*****************************************************************************
	public void queryInventoryAsyncX(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		int response;
		try {
			response = BILLING_RESPONSE_RESULT_OK;
			if (querySkuDetails && !moreItemSkus.isEmpty()) {
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreItemSkus));
				Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), INAPP, query);
				response = getResponseCode(details);
				if (response == BILLING_RESPONSE_RESULT_OK) {
					for (String json : details.getStringArrayList("DETAILS_LIST")) {
						inv.addSkuDetails(new SkuDetails(json));
					}
				}
			}
		} catch (Exception e) {
			logDebug("Inventory query: " + e);
			response = IABHELPER_ERROR;
		}
		final IabResult result = new IabResult(response, "Inventory refresh.");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(result, inv);
			}
		});
	}

	// Google Play may leave out the response code when it is OK.
	private int getResponseCode(Bundle b) {
		Object o = b.get("RESPONSE_CODE");
		return o == null ? 0 : ((Number) o).intValue();
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d(mDebugTag, msg);
	}
}
