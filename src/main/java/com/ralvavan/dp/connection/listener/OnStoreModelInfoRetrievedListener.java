/*
 * Callback that hands over a retrieved store model, the parameters that came with the request, and
 * a connection error in one call.
 */
package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.StoreModelInfo;

import java.util.HashMap;

public interface OnStoreModelInfoRetrievedListener {
    public void onStoreModelInfoRetrieved(StoreModelInfo storeModelInfo, HashMap<String, Object> parameters, ConnectionError error);
}
