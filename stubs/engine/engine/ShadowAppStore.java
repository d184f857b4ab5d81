package engine;

import com.tellenia.Mantis.AppStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Engine stand-in (see Engine): AppStore's natives. */
@Implements(AppStore.class)
public class ShadowAppStore {
    @RealObject
    private AppStore realStore;

    @Implementation
    protected void nativeInitialize(boolean stripCurrencyChar) {
        Engine.store = realStore;
        Engine.record("AppStore.nativeInitialize", stripCurrencyChar);
    }

    @Implementation
    protected void onItemPurchased(String sku) {
        Engine.record("onItemPurchased", sku);
    }

    @Implementation
    protected void refreshItemFromStore(String sku, String title, String description, String price) {
        Engine.record("refreshItemFromStore", sku, title, description, price);
    }

    @Implementation
    protected void onCatalogReceived(int entryCount) {
        Engine.record("onCatalogReceived", entryCount);
    }

    @Implementation
    protected void initiateDownload(String sku) {
        Engine.record("initiateDownload", sku);
    }

    @Implementation
    protected void nativeCleanUp() {
        Engine.record("AppStore.nativeCleanUp");
    }
}
