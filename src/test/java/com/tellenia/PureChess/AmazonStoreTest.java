package com.tellenia.PureChess;

import static com.amazon.inapp.purchasing.Item.ItemType.*;
import static com.amazon.inapp.purchasing.Offset.fromString;
import static com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus.*;
import static com.amazon.inapp.purchasing.PurchasingManager.*;
import static engine.Engine.callsTo;
import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.Receipt;
import com.tellenia.Mantis.AppStore;

import engine.Engine;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AmazonStoreTest extends AppTest {
	SharedPreferences p() {
		return app.getSharedPreferences("MantisPrefsFile", 0);
	}

	// The engine lists its skus with their aliases once the store is made.
	AppStore go() {
		controller = Robolectric.buildActivity(MantisWrapper.class).setup();
		AppStore s = Engine.store;
		for (String k : "a b c d r s".split(" "))
			s.addToStoreQueryList(k, k.toUpperCase());
		idle();
		return s;
	}

	static Receipt r(String sku) {
		return new Receipt(sku, ENTITLED, null);
	}

	// At start: the user, then updates from the stored offset. A purchase by a new user asks for
	// theirs: receipts, revoked skus, more to come; downloads now or once the engine queries.
	@Test
	public void restoresTheUsersPurchases() {
		p().edit().putBoolean("R", true).putString("offset", "o1").commit();
		testUserId("u");
		AppStore s = go();
		assertEquals("u", s.getCurrentUser());
		assertEquals("o1", p().getString("offset", null));
		testUserId("v");
		testPurchaseUpdates(Set.of(r("a"), new Receipt("s", SUBSCRIPTION, "1M")), Set.of("r"), fromString("o2"), true);
		testPurchaseUpdates(Set.of(r("b")), Set.of(), fromString("o3"), false);
		s.pendingPurchase("x");
		idle();
		assertEquals("v", s.getCurrentUser());
		assertTrue(p().getBoolean("A", false) && p().getBoolean("B", false));
		assertFalse(p().getBoolean("R", true) || p().contains("S"));
		assertEquals("o3", p().getString("offset", null));
		assertEquals(List.of(), callsTo("initiateDownload"));
		s.queryAppStore();
		idle();
		assertEquals(Set.of("initiateDownload[a]", "initiateDownload[b]"), Set.copyOf(callsTo("initiateDownload")));
		testUserId("w");
		testPurchaseUpdates(Set.of(r("a"), r("c")), Set.of(), fromString("o4"), false);
		s.pendingPurchase("x");
		idle();
		List<String> d = callsTo("initiateDownload");
		assertEquals(List.of("initiateDownload[c]"), d.subList(2, d.size()));
		// Updates answered for another user than the purchase's are ignored.
		testUserId("y");
		s.pendingPurchase("x");
		testUserId("z");
		testPurchaseUpdates(Set.of(r("d")), Set.of(), fromString("o5"), false);
		idle();
		assertEquals("o4", p().getString("offset", null));
	}

	// Available items reach the engine, unavailable ones are skipped; a failed request reaches nothing.
	@Test
	public void catalog() {
		testCatalog(new Item("a", ENTITLED, "$1", "T", "D"));
		AppStore s = go();
		s.queryAppStore();
		idle();
		assertEquals(List.of("refreshItemFromStore[a, T, D, $1]"), callsTo("refreshItemFromStore"));
		assertEquals(List.of("onCatalogReceived[1]"), callsTo("onCatalogReceived"));
		testItemDataFails(true);
		Engine.calls.clear();
		s.queryAppStore();
		idle();
		assertEquals(List.of(), Engine.calls);
	}

	// Granted: a paid sku, the sku of an already entitled request; FAILED and INVALID_SKU grant nothing.
	@Test
	public void purchases() {
		AppStore s = go();
		testNextPurchase(SUCCESSFUL, r("a"));
		s.pendingPurchase("a");
		idle();
		testNextPurchase(ALREADY_ENTITLED, null);
		s.pendingPurchase("b");
		s.pendingPurchase("d");
		testNextPurchase(INVALID_SKU, null);
		s.pendingPurchase("c");
		idle();
		assertEquals(List.of("onItemPurchased[a]", "onItemPurchased[b]"), callsTo("onItemPurchased"));
		assertTrue(p().getBoolean("A", false) && p().getBoolean("B", false));
		assertFalse(p().contains("C") || p().contains("D"));
	}
}
