package com.ralvavan.dp.kioskkit.listener;

/**
 * Informed when the push notifications request in progress has completed
 */
public interface KioskKitPushNotificationsRequestProgressingListener {
    /**
     * Called when the push notifications request in progress ends.
     */
    void onPushNotificationsRequestProgressingCompleted();
}
