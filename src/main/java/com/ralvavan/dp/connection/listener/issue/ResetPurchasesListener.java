package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback for a purchases reset, receiving an error value.
 */
public interface ResetPurchasesListener {

    /**
     * Called once the reset request ends; the error value tells how it ended.
     */
    public void onResetPurchasesWithError(ConnectionError error);

}
