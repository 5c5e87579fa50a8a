package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.List;

/**
 * Informed when the search results are found
 */
public interface KioskKitSearchIssuesListener {
    /**
     * Receives the issues found along with the search term they were found for.
     */
    void onIssuesWithSearchTermRetrieved(List<Issue> issues, String searchTerm, ConnectionError error);
}
