package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.HashMap;
import java.util.List;

/**
 * Informed when a list of issues has been retrieved, with the infos of the request
 */
public interface OnKioskKitIssuesListRetrievedListener {
    /**
     * requestInfos carries the information of the request that produced this list.
     */
    void onIssuesRetrieved(List<Issue> issues, HashMap<String, Object> requestInfos, ConnectionError error);
}
