package com.ralvavan.dp.connection.listener.notification;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback for a notification subscription request, receiving an error value.
 */
public interface OnNotificationSubscribedListener {

    /**
     * Called once the subscription request ends, with its error value.
     */
    public void onNotificationSubscribed(ConnectionError error);

}
