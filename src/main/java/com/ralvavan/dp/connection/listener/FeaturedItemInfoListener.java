package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.FeaturedItemInfo;

import java.util.List;

/**
 * Callback for a featured-items request; the issue and bundle keys identify which request the
 * result belongs to.
 */
public interface FeaturedItemInfoListener {

    public void onFeaturedItemsRetrieved(String issueKey, String bundleKey, List<FeaturedItemInfo> items, ConnectionError error);
}
