package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;
import java.util.List;

/**
 * Callback for an issue request by identifiers.
 */
public interface IssuesByIdListener {

    /**
     * Receives the issues and an error value in one call.
     */
    public void onIssuesByIdFinished(List<IssueInfo> issues, ConnectionError error);

}
