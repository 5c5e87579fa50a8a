package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback for an account creation request, receiving an error value.
 */
public interface OnAccountCreationListener {

    /**
     * Only an error value is passed, no account data.
     */
    public void onAccountCreationFinished(ConnectionError error);

}
