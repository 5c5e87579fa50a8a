package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.store.inapp.model.ItemData;

import java.util.List;

/**
 * Informed when the prices have been retrieved from the store
 */
public interface KioskKitRetrievePriceListener {
    /**
     * Receives the store items holding the prices.
     */
    void onPricesRetrieved(List<ItemData> items, ConnectionError error);
}
