/*
 * Callback receiving the list of issues found by a search, together with a connection error.
 */
package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;

import java.util.List;

public interface SearchIssuesListener {

    public void onSearchIssuesFinished(List<IssueInfo> issues, ConnectionError error);

}
