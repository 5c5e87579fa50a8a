/*
 * Combines the four issue callback interfaces into one type to implement.
 */
package com.ralvavan.dp.connection.listener.issue;

public interface IssueListener extends AllIssuesListener, ImageIssueListener, MetadataIssueListener, SourceIssueListener {

}
