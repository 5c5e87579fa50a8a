package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Informed when the account metadatas have been retrieved
 */
public interface KioskKitMetadatasListener {
    /**
     * Receives the account metadatas as a single string.
     */
    void onMetadatasRetrieved(String metadatas, ConnectionError error);
}
