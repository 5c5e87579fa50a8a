package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.ConnectionResponse;
import com.ralvavan.utils.web.HTTPRequest;
import java.util.Map;

/**
 * Callback for every request sent to the portal, with its response and the options of the caller.
 */
public interface OnRequestSentListener {

    /**
     * Called for each request sent. The options are those the caller passed.
     */
    public void onRequestSent(HTTPRequest request, ConnectionResponse response, Map<String, Object> options, String source, String defaultTarget);

}
