/*
 * Declares the single callback that delivers the subscription products of one title, named by its
 * identifier, with an error value.
 */
package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.ProductInfo;
import java.util.List;

/**
 * Callback for the subscriptions of a title.
 */
public interface UserSubscriptionsListener {

    public void onUserSubscriptionsFinished(String titleId, List<ProductInfo> products, ConnectionError error);

}
