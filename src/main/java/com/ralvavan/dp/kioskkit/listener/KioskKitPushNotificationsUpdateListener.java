package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Informed of the result of a push notifications update request
 */
public interface KioskKitPushNotificationsUpdateListener {
    /**
     * Called when the update of push notifications succeeds.
     */
    void onPushNotificationsUpdateCompleted();

    /**
     * Called when the update of push notifications fails.
     */
    void onPushNotificationsUpdateFailed(ConnectionError error);
}
