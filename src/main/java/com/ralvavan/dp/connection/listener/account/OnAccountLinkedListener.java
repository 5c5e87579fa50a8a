package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback for an account link request, receiving an error value.
 */
public interface OnAccountLinkedListener {

    /**
     * Only an error value is passed, no account data.
     */
    public void onAccountLinked(ConnectionError error);

}
