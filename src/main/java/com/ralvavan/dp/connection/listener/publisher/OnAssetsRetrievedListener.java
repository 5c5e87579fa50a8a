package com.ralvavan.dp.connection.listener.publisher;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.AssetInfo;
import java.util.List;
import java.util.Map;

/**
 * Callback for the assets of the publisher, grouped by kind.
 */
public interface OnAssetsRetrievedListener {

    /**
     * The map groups the publisher's assets by their kind.
     */
    public void onAssetsRetrieved(Map<String, List<AssetInfo>> assets, ConnectionError error);

}
