package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback for an issue added to the account, receiving the request identifier.
 */
public interface OnIssueAddedListener {

    /**
     * Receives the id of the added issue and the identifier of the request that added it.
     */
    public void onIssueAdded(String issueId, ConnectionError error, String requestId);

}
