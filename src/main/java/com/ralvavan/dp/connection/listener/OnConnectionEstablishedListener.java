package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback for the opening of a session on the portal.
 */
public interface OnConnectionEstablishedListener {

    /**
     * Implementations must use this exact method name to override it.
     */
    public void onConnectionEtablished(ConnectionError error);

}
