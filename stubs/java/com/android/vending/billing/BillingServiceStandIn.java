/** Stand-in for Google Play's in-app billing service: answers as Google Play answers an app nobody has paid for.
 *  Billing is supported, the catalog is what a test's own addToCatalog gave it, and the buy intent of a
 *  catalog item opens Play's purchase screen, which sells nothing here: its activity result is delivered
 *  by a test. A sku that the catalog lacks is unavailable (4), with no buy intent. */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub
{
	public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

	private final Context mContext;
	private final Map<String, String> mCatalog = new HashMap<String, String>();

	public BillingServiceStandIn(Context context)
	{
		mContext = context;
	}

	/** Test call: puts an item in the catalog Google Play holds for the app. */
	public void addToCatalog(String sku, String title, String description, String price) throws JSONException
	{
		mCatalog.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
				.put("description", description).put("price", price).toString());
	}

	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return 0;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
		{
			if (mCatalog.containsKey(sku))
			{
				details.add(mCatalog.get(sku));
			}
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle b = new Bundle();
		if (!mCatalog.containsKey(sku))
		{
			b.putInt("RESPONSE_CODE", 4);
			return b;
		}
		Intent screen = new Intent(PURCHASE_ACTION).setPackage("com.android.vending").putExtra("sku", sku);
		b.putInt("RESPONSE_CODE", 0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
		return b;
	}
}
