package com.ralvavan.dp.kioskwidgets.initialize;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Informed of the KioskKit initialization and of the first update
 */
public interface KioskKitInitializedListener {
    /**
     * Tells whether the initialization succeeded.
     */
    void onKioskKitInitialized(boolean success);

    /**
     * Called with the error raised during initialization.
     */
    void onErrorKioskKitInitializedHappened(ConnectionError error);

    /**
     * Called when the first update after initialization succeeds.
     */
    void onUpdateSucceed();
}
