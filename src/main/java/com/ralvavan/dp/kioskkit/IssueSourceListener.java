/*
 * Connection-layer callback for one source fetch. On each result it builds an IssueSourceSaveTask
 * from itself, the error and the source info and starts it; through outer the task can reach the
 * request, its issue and the caller's listener.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.issue.SourceListener;
import com.ralvavan.dp.connection.model.SourceInfo;

/**
 * Every result, error or not, goes to the background task, which checks the error itself.
 */
class IssueSourceListener
  implements SourceListener
{
  final IssueSourceRequest outer;

  IssueSourceListener(IssueSourceRequest outer)
  {
    this.outer = outer;
  }

  public void onSourceInfoRetrieved(String issueId, SourceInfo sourceInfo, ConnectionError error)
  {
    // Uses execute with three null arguments, unlike the submit calls used elsewhere.
    new IssueSourceSaveTask(this, error, sourceInfo).execute(new Void[] { null, null, null });
  }
}
