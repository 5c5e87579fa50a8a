package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback for a subscription added to the account, receiving the request identifier.
 */
public interface OnSubscriptionAddedListener {

    /**
     * Receives the title and product of the added subscription and the identifier of the request
     * that added it.
     */
    public void onSubscriptionAdded(String titleId, String productId, ConnectionError error, String requestId);

}
