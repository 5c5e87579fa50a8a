package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;

import java.util.List;

/**
 * Informed when the featured items have been retrieved
 */
public interface KioskKitFeaturedItemListener {
    /**
     * Receives the type and group tag of the request together with the items found, or an error.
     */
    void onFeaturedItemsRetrieved(String type, String groupTag, List<FeaturedItem> res, ConnectionError error);
}
