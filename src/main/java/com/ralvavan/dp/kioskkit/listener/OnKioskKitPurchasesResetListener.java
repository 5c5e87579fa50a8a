package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Informed when the purchases have been reset
 */
public interface OnKioskKitPurchasesResetListener {
    /**
     * Called once the reset request ends, with its error value.
     */
    void onPurchasesReset(ConnectionError error);
}
