package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.SourceInfo;

/**
 * Callback for an issue together with its source.
 */
public interface IssueAndSourceListener {

    /**
     * Receives the issue and its source from one request, together with the error value of that
     * request.
     */
    public void onIssueAndSourceFinished(IssueInfo issue, SourceInfo source, ConnectionError error);

}
