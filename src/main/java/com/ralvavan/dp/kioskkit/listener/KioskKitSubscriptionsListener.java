package com.ralvavan.dp.kioskkit.listener;

/**
 * Informed when the subscriptions have been updated
 */
public interface KioskKitSubscriptionsListener {
    /**
     * Called when the subscriptions have changed.
     */
    void onSubscriptionsUpdated();
}
