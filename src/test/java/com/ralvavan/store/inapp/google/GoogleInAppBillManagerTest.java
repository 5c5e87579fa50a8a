/*
 * One Robolectric test of the Google in-app store path. It clears the static billing service
 * connection, then registers a billing service component and intent filter with the package
 * manager. It binds that component to an IInAppBillingService.Stub, creates an InAppManager
 * through a factory that allows only the GOOGLE profile, attempts a purchase, and restores
 * transactions before and after a purchase is added to the stub. The main looper is idled after
 * each call so that bind results and listener callbacks have run before the checks.
 */
package com.ralvavan.store.inapp.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.InAppManagerFactory;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.store.inapp.model.TransactionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Google store, bound to the billing service of the device: a purchase that is never paid
 * fails as cancelled, and a restore gives back only what the store holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoogleInAppBillManagerTest {

    /**
     * The intent action used to bind the billing service; the filter registered below matches it.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

    @Test
    public void unpaidPurchaseFailsAndRestoreGivesWhatTheStoreHolds() throws Exception {
        // the billing service connection is static: drop the one of a former test
        Field bound = BillingService.class.getDeclaredField("sInAppBillingService");
        bound.setAccessible(true);
        bound.set(null, null);

        Application app = RuntimeEnvironment.getApplication();
        ComponentName play = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        // Adding the component and its intent filter lets the BIND intent resolve to this service.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(play);
        shadowOf(app.getPackageManager()).addIntentFilterForService(play, new IntentFilter(BIND));
        IInAppBillingService.Stub store = new IInAppBillingService.Stub();
        // Makes binding with this intent deliver the stub as the service binder. The test keeps
        // the stub so it can add a purchase to it later.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setComponent(play), play, store);

        AtomicReference<InAppManager> created = new AtomicReference<InAppManager>();
        InAppManagerFactory factory = new InAppManagerFactory();
        factory.addAllowedStoreProfile(InAppManagerFactory.InAppStoreProfile.GOOGLE);
        // The callback keeps only the created manager; isItemSubSupported is not checked.
        factory.createInAppManager(app, (inAppManager, isItemSubSupported) -> created.set(inAppManager));
        // Runs the bind and the creation callback, which arrive through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        InAppManager manager = created.get();
        assertNotNull(manager);
        assertEquals(InAppManagerFactory.InAppStoreProfile.GOOGLE, manager.getInAppStoreProfile());

        HashMap<String, String> payload = new HashMap<String, String>();
        // The payload carries the issue id under DEVELOPER_PAYLOAD_ISSUE_ID.
        payload.put(InAppManager.DEVELOPER_PAYLOAD_ISSUE_ID, "42");
        AtomicReference<Object[]> failure = new AtomicReference<Object[]>();
        AtomicReference<PurchaseData> validated = new AtomicReference<PurchaseData>();
        manager.requestPurchase("issue.42", InAppManager.InAppItemType.inapp, payload, new InAppManager.InAppBillingPurchaseListener() {
            @Override
            public void onInAppPurchaseValidated(String productId, String serverResponse) {
            }

            @Override
            public void onInAppPurchaseError(int resultCode, String message, boolean userCanceled) {
                // Stores the result code and the userCanceled flag together so both can be checked
                // after the looper runs.
                failure.set(new Object[] { resultCode, userCanceled });
            }

            @Override
            public boolean onRequestShouldBeValidated(PurchaseData purchaseData) {
                validated.set(purchaseData);
                // The assertNull below shows this callback is not reached when the purchase is
                // never paid.
                return true;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(validated.get());
        // The purchase is expected to fail with INAPP_ERROR_USER_CANCEL and userCanceled set to
        // true.
        assertEquals(InAppManager.INAPP_ERROR_USER_CANCEL, failure.get()[0]);
        assertTrue((Boolean) failure.get()[1]);

        AtomicReference<List<TransactionData>> restored = new AtomicReference<List<TransactionData>>();
        InAppManager.InAppBillingRestoreListener restoreListener = new InAppManager.InAppBillingRestoreListener() {
            @Override
            public void onTransactionsRestored(List<TransactionData> transactions) {
                restored.set(transactions);
            }

            @Override
            public void onTransactionsFailed(int resultCode, String resultMessage) {
            }
        };
        manager.requestRestoreTransactions(restoreListener);
        shadowOf(Looper.getMainLooper()).idle();
        // With no purchases in the stub, restore yields an empty list rather than no call, since
        // isEmpty would throw on null.
        assertTrue(restored.get().isEmpty());

        // Receipt JSON for product issue.7 with token token-7 and an empty developer payload.
        String receipt = "{\"productId\":\"issue.7\",\"purchaseToken\":\"token-7\",\"developerPayload\":\"{}\"}";
        // Puts one purchase of type "inapp" in the stub, with its receipt and signature, so the
        // next restore finds it.
        store.addPurchase("inapp", "issue.7", "token-7", receipt, "signature-7");
        // The same listener is reused, so restored is overwritten by this second call.
        manager.requestRestoreTransactions(restoreListener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, restored.get().size());
        // The restored transaction keeps the receipt JSON and the signature exactly as the store
        // holds them.
        assertEquals(receipt, restored.get().get(0).getReceipJson());
        assertEquals("signature-7", restored.get().get(0).getSignature());
        assertFalse(restored.get().get(0).isSandboxMode());
    }
}
