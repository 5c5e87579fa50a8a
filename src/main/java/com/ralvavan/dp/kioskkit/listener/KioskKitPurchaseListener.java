package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Informed of the result of a purchase
 */
public interface KioskKitPurchaseListener {
    /**
     * Called when the store purchase of the sku succeeds; itemId is the bought item.
     */
    void onPurchaseCompleted(String sku, String itemId);

    /**
     * Called when the purchase fails; canceled tells whether the user cancelled it.
     */
    void onPurchaseFailed(String sku, ConnectionError error, boolean canceled);

    /**
     * Informed when the purchased issue has been added to the current account.
     */
    default void onIssueAdded(String issueId) {
    }

    /**
     * Informed when the purchased subscription has been added to the current account.
     */
    default void onSubscriptionAdded(String subscriptionId) {
    }
}
