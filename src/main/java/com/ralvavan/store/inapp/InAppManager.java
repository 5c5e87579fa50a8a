/*
 * Defines the contract each store billing backend implements: checking billing support, fetching
 * item data, purchasing and restoring transactions, with results returned through the listener
 * interfaces declared here. InAppManagerFactory builds instances reflectively through a
 * constructor taking only a Context, which this base constructor accepts and ignores.
 */
package com.ralvavan.store.inapp;

import android.content.Context;

import com.ralvavan.store.inapp.model.ItemData;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class InAppManager {
    public final static int INAPP_ERROR = 0;
    public final static int INAPP_ERROR_DEVELOPPER_ERROR = 1;
    public final static int INAPP_ERROR_ALREADY_PURCHASED = 2;
    public final static int INAPP_ERROR_USER_CANCEL = 3;
    public final static int INAPP_ERROR_SKU_INVALID = 4;
    public final static int INAPP_RESTORE_FAILED = 0;
    public final static int INAPP_ERROR_CONSUMABLE_ALREADY_PURCHASED = 5;
    /**
     * Mutable static flag, so its value is shared by all managers rather than set per instance.
     */
    public static boolean INAPP_IS_CONSUMABLE = false;

    public static final String DEVELOPER_PAYLOAD_ISSUE_ID = "issueId";
    public static final String DEVELOPER_PAYLOAD_SUBSCRIPTION_ID = "subscriptionId";
    public static final String DEVELOPER_PAYLOAD_TITLE_ID = "titleId";

    /**
     * Constant names are lowercase, so name() and toString() yield "inapp" and "subs" directly.
     */
    public enum InAppItemType {
        inapp, subs;
    }

    public interface InAppBillingItemDatasListener {
        public void onItemDataReceived(List<ItemData> listItemData);
    }

    /**
     * InAppManagerFactory passes its own implementation here and forwards the manager and
     * subscription flag whatever isBillingSupported says.
     */
    public interface InAppBillingSupportedListener {
        abstract void onInAppBillingSupported(InAppManager inAppManager, boolean isBillingSupported, boolean isItemSubSupported);
    }

    public interface InAppBillingPurchaseListener {
        public void onInAppPurchaseValidated(String productId, String serverResponse);

        public void onInAppPurchaseError(int resultCode, String message, boolean userCanceled);

        public boolean onRequestShouldBeValidated(PurchaseData purchaseData);
    }

    public interface InAppBillingRestoreListener {
        public void onTransactionsRestored(List<TransactionData> inAppPurchaseDatas);

        public void onTransactionsFailed(int resultCode, String resultMessage);
    }

    public InAppManager(Context context) {
    }

    public abstract void requestInAppBillingSupported(InAppBillingSupportedListener inAppBillingSupportedListener);

    public abstract void requestItemData(Set<String> productIds, InAppBillingItemDatasListener inAppBillingItemDataListener);

    public abstract boolean isItemDataSupported();

    public abstract void requestPurchase(String productid, InAppItemType inAppItemType, HashMap<String, String> developerPayload,
            InAppBillingPurchaseListener inAppBillingPurchaseListener);

    public abstract void requestRestoreTransactions(InAppBillingRestoreListener inAppStoreListener);

    public abstract boolean isRestoreTransactionsEnabled();

    public abstract void runTest(String testString, String key);

    /**
     * Lets callers tell which InAppStoreProfile a concrete manager belongs to.
     */
    public abstract InAppManagerFactory.InAppStoreProfile getInAppStoreProfile();
}
