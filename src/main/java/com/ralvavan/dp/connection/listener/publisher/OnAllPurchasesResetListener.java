package com.ralvavan.dp.connection.listener.publisher;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback for the purge of the test library.
 */
public interface OnAllPurchasesResetListener {

    /**
     * Called once the purge of the test library ends, with its error value.
     */
    public void onAllPurchasesReset(ConnectionError error);

}
