package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Informed of the result of a push notifications unsubscription request
 */
public interface KioskKitPushNotificationsUnsubscriptionListener {
    /**
     * Called when the unsubscription from push notifications succeeds.
     */
    void onPushNotificationsUnsubscriptionCompleted();

    /**
     * Called when the unsubscription from push notifications fails.
     */
    void onPushNotificationsUnsubscriptionFailed(ConnectionError error);
}
