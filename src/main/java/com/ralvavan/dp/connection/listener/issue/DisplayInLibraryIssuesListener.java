/*
 * Declares three user library callbacks: one delivering the library's issues, and two for adding
 * and removing issues.
 */
package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;
import java.util.List;

/**
 * Callbacks for the issues of the user library.
 */
public interface DisplayInLibraryIssuesListener {

    public void onGetUserLibraryIssuesFinished(List<IssueInfo> issues, ConnectionError error);

    /**
     * Adding and removing report issue identifiers, not full issue objects.
     */
    public void onAddInUserLibraryIssuesFinished(List<String> issueIds, ConnectionError error);

    public void onRemoveFromUserLibraryIssuesFinished(List<String> issueIds, ConnectionError error);

}
