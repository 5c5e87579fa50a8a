package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.ProductInfo;
import java.util.List;

/**
 * Callback for the subscriptions the user holds in the application.
 */
public interface OnApplicationUserSubscriptionsFinishedListener {

    /**
     * Receives the product list and an error value in one call.
     */
    public void onApplicationUserSubscriptionsFinished(List<ProductInfo> products, ConnectionError error);

}
