package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.KioskKitController;

/**
 * Informed when the titles have been updated
 */
public interface KioskKitTitlesListener {
    /**
     * Called when the titles have changed.
     */
    void onTitlesUpdated(KioskKitController controller);
}
