package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Informed of the result of a push notifications subscription request
 */
public interface KioskKitPushNotificationsSubscriptionListener {
    /**
     * Called when the subscription to push notifications succeeds.
     */
    void onPushNotificationsSubscriptionCompleted();

    /**
     * Called when the subscription to push notifications fails.
     */
    void onPushNotificationsSubscriptionFailed(ConnectionError error);
}
