package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.HashMap;
import java.util.List;

/**
 * Informed when issues have been retrieved by title, with the infos of the request
 */
public interface OnKioskKitIssuesMapRetrievedListener {
    /**
     * Issues are grouped by title id; requestInfos carries the information of the request.
     */
    void onIssuesRetrieved(HashMap<String, List<Issue>> issuesByTitle, HashMap<String, Object> requestInfos, ConnectionError error);
}
