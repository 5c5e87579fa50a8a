package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback for an account lookup request, receiving an error value.
 */
public interface LookUpAccountListener {

    /**
     * Only an error value is passed, no account data.
     */
    public void onLookUpAccountFinished(ConnectionError error);

}
