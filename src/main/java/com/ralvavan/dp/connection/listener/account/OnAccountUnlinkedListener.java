package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback for an account unlink request, receiving an error value.
 */
public interface OnAccountUnlinkedListener {

    /**
     * Only an error value is passed, no account data.
     */
    public void onAccountUnlinked(ConnectionError error);

}
