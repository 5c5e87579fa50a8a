package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;
import java.util.List;

/**
 * Callback for the issues of a title.
 */
public interface AllIssuesListener {

    /**
     * titleId tells which title the issues belong to.
     */
    public void onAllIssuesFinished(String titleId, List<IssueInfo> issues, ConnectionError error);

}
