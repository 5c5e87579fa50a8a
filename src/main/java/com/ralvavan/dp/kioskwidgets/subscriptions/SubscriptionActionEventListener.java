package com.ralvavan.dp.kioskwidgets.subscriptions;

import com.ralvavan.dp.kioskkit.model.Product;

/**
 * Receives the subscription chosen by the user
 */
public interface SubscriptionActionEventListener {
    /**
     * Receives the product of the chosen subscription.
     */
    void onSubscriptionSelected(Product product);
}
