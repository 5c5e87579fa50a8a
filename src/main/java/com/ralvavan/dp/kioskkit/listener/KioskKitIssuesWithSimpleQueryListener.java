package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.HashMap;
import java.util.List;

/**
 * Informed when the issues of a simple query have been retrieved, by title
 */
public interface KioskKitIssuesWithSimpleQueryListener {
    /**
     * The issues of the query are grouped by the id of their title.
     */
    void onIssuesWithSimpleQueryRetrieved(HashMap<String, List<Issue>> issuesByTitle, ConnectionError error);
}
