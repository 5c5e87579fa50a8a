package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.FeaturedItem;

import java.util.List;

/**
 * Informed when the featured items have been retrieved
 *
 * @deprecated Use {@link KioskKitFeaturedItemListener}
 */
@Deprecated
public interface KioskKitFeaturedItemsListener {
    /**
     * The key and locale name the featured items request that this result answers.
     */
    void onFeaturedItemsRetrieved(List<FeaturedItem> items, String key, String locale, ConnectionError error);
}
