package com.tellenia.PureChess;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static engine.Engine.callsTo;
import static engine.Engine.store;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

import java.util.Arrays;

public class BillingTest extends AppTest {
	static final String P = "com.android.vending", S = P + ".billing.InAppBillingService";

	/** Android's part: Google Play's billing service bound to the stand-in. */
	BillingServiceStandIn bind(BillingServiceStandIn s) {
		Intent i = new Intent(S + ".BIND").setPackage(P);
		ResolveInfo r = new ResolveInfo();
		r.serviceInfo = new ServiceInfo();
		r.serviceInfo.packageName = P;
		r.serviceInfo.name = S;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(i, r);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(P, S), s);
		google();
		return s;
	}

	IntentSenderRequest last() {
		return shadowOf(activity).getLastIntentSenderRequest();
	}

	// Setup: disabled while Play's billing is missing, enabled once setup binds it.
	@Test public void setup() {
		google();
		start();
		assertFalse(store.isStoreEnabled());
		bind(new BillingServiceStandIn(app));
		store.reinitStore();
		idle();
		assertTrue(store.isStoreEnabled());
	}

	// Billing that Play does not support also disables the store.
	@Test public void unsupportedBillingDisablesStore() {
		bind(new BillingServiceStandIn(app) {
			public int isBillingSupported(int v, String p, String t) { return 3; }
		});
		start();
		assertFalse(store.isStoreEnabled());
	}

	// Catalog: only the asked items that the store holds reach the engine.
	@Test public void catalog() throws Exception {
		BillingServiceStandIn s = bind(new BillingServiceStandIn(app));
		s.addToCatalog("a", "Ta", "Da", "$1");
		s.addToCatalog("c", "Tc", "Dc", "$2");
		start();
		store.addToStoreQueryList("a", "A");
		store.addToStoreQueryList("b", "B");
		store.queryAppStore();
		idle();
		assertEquals(Arrays.asList("refreshItemFromStore[a, Ta, Da, $1]"), callsTo("refreshItemFromStore"));
		assertEquals(Arrays.asList("onCatalogReceived[1]"), callsTo("onCatalogReceived"));
	}

	@Test public void failedQueryReportsNothing() throws Exception {
		bind(new BillingServiceStandIn(app) {
			public Bundle getSkuDetails(int v, String p, String t, Bundle q) {
				Bundle b = new Bundle();
				b.putInt("RESPONSE_CODE", 6);
				return b;
			}
		}).addToCatalog("a", "Ta", "Da", "$1");
		start();
		store.addToStoreQueryList("a", "A");
		store.queryAppStore();
		idle();
		assertEquals(Arrays.asList(), callsTo("refreshItemFromStore"));
		assertEquals(Arrays.asList(), callsTo("onCatalogReceived"));
	}

	// Purchase: each of a held sku starts Play's buy flow; cancelled, failed and unverified ones grant
	// nothing. One of a sku that the catalog lacks opens no screen and keeps no flow under way.
	@Test public void purchase() throws Exception {
		bind(new BillingServiceStandIn(app)).addToCatalog("a", "Ta", "Da", "$1");
		start();
		store.addToStoreQueryList("a", "A");
		store.addToStoreQueryList("z", "Z");
		store.pendingPurchase("z");
		assertNull(last());
		assertFalse(store.isIAPPurchased("Z"));
		IntentSenderRequest r = null;
		for (Intent d : new Intent[] {null, new Intent().putExtra("RESPONSE_CODE", 6),
				new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"a\"}")
						.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk")}) {
			store.pendingPurchase("a");
			assertNotSame(r, r = last());
			assertEquals(1001, r.requestCode);
			shadowOf(activity).callOnActivityResult(1001, d == null ? RESULT_CANCELED : RESULT_OK, d);
		}
		assertFalse(store.isIAPPurchased("A"));
		assertEquals(Arrays.asList(), callsTo("onItemPurchased"));
	}

	// A purchase under way blocks another until onResume ends it.
	@Test public void onePurchaseAtATime() throws Exception {
		bind(new BillingServiceStandIn(app)).addToCatalog("a", "Ta", "Da", "$1");
		start();
		store.pendingPurchase("a");
		IntentSenderRequest r = last();
		assertNotNull(r);
		store.pendingPurchase("a");
		assertSame(r, last());
		controller.pause().resume();
		store.pendingPurchase("a");
		assertNotSame(r, last());
	}
}
