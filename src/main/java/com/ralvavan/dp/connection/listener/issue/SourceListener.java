package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;

/**
 * Callback for the source information of an issue.
 */
public interface SourceListener {

    /**
     * Receives the source information for the issue of the given id.
     */
    public void onSourceInfoRetrieved(String issueId, SourceInfo source, ConnectionError error);

}
