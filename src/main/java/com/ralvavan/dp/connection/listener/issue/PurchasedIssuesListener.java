package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;
import java.util.List;

/**
 * Callback for the issues the user acquired.
 */
public interface PurchasedIssuesListener {

    /**
     * Receives the list of acquired issues with the error value of the request.
     */
    public void onPurchasedIssuesFinished(List<IssueInfo> issues, ConnectionError error);

}
