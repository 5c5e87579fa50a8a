package com.ralvavan.dp.connection.listener.notification;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback for a notification unsubscription request, receiving an error value.
 */
public interface OnNotificationUnsubscribedListener {

    /**
     * Called once the unsubscription request ends, with its error value.
     */
    public void onNotificationUnsubscribed(ConnectionError error);

}
