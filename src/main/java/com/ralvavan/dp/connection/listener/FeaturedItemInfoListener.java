package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.FeaturedItemInfo;

import java.util.List;

/**
 * Callback for a featured-items request; the key and locale identify which request the result
 * belongs to.
 */
public interface FeaturedItemInfoListener {

    public void onFeaturedItemsRetrieved(String key, String locale, List<FeaturedItemInfo> items, ConnectionError error);
}
