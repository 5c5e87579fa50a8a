package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback for a purchase restore, receiving an error value and the payload of the restored purchase.
 */
public interface OnTransactionRestoredListener {

    /**
     * The error comes first, then the payload of the restored purchase.
     */
    public void onTransactionRestored(ConnectionError error, String payload);

}
