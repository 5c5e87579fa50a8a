package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import java.util.HashMap;

/**
 * Callback for the metadata of issues.
 */
public interface MetadataIssueListener {

    /**
     * Receives the metadata of the issues as a map, with the error value of the request.
     */
    public void onIssuesMetadataFinished(HashMap<String, Object> result, ConnectionError error);

}
