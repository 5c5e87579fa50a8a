package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;
import java.util.HashMap;
import java.util.List;

/**
 * Callback for an issue list request, with the request information and an error value.
 */
public interface OnIssuesInfoRetrievedListener {

    /**
     * requestInfos comes back with the answer, so callers can match it to their request.
     */
    public void onIssuesInfoRetrieved(List<IssueInfo> issues, HashMap<String, Object> requestInfos, ConnectionError error);

}
