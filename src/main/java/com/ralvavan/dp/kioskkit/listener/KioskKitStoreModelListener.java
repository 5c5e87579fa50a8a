package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.StoreModel;

/**
 * Informed when the store model has been retrieved
 */
public interface KioskKitStoreModelListener {
    /**
     * Receives the retrieved store model, or an error.
     */
    void onStoreModelRetrieved(StoreModel res, ConnectionError error);
}
