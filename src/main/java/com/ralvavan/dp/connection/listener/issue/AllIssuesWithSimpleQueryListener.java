/*
 * Callback for a simple-query issue request, receiving issues grouped into lists under string
 * keys, together with a connection error.
 */
package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;

import java.util.ArrayList;
import java.util.Map;

public interface AllIssuesWithSimpleQueryListener {
    
    public void onAllIssuesWithSimpleQueryFinished(Map<String, ArrayList<IssueInfo>> issues, ConnectionError error);

}
