package com.ralvavan.dp.connection.listener.notification;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback for a notification update request, receiving an error value.
 */
public interface OnNotificationUpdateListener {

    /**
     * Called once the update request ends, with its error value.
     */
    public void onNotificationUpdate(ConnectionError error);

}
