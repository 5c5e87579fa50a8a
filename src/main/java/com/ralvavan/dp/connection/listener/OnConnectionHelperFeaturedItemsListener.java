package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.FeaturedItem;
import java.util.List;

/**
 * Callback for the featured items of the application.
 */
public interface OnConnectionHelperFeaturedItemsListener {

    /**
     * Receives the featured items and an error value in one call.
     */
    public void onGetFeaturedItems(List<FeaturedItem> items, ConnectionError error);

}
