package com.ralvavan.dp.kioskkit.listener;

/**
 * Informed when the KioskKit has been initialized
 */
public interface OnKioskKitInitializedListener {
    /**
     * Tells whether the initialization succeeded.
     */
    void onKioskKitInitialized(boolean success);
}
