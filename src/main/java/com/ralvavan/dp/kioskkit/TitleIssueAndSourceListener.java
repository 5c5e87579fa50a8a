/*
 * Connection-layer callback created by TitleIssueAndSourceRequest. It reaches the request's
 * titleId, controller and optional listener through outer, and on success hands all three results
 * to a TitleIssueAndSourceSaveTask.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.issue.IssueAndSourceListener;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.SourceInfo;

/**
 * Sends successful lookups to a background save; errors skip storage and go straight to the
 * listener.
 */
class TitleIssueAndSourceListener
  implements IssueAndSourceListener
{
  final TitleIssueAndSourceRequest outer;

  TitleIssueAndSourceListener(TitleIssueAndSourceRequest outer)
  {
    this.outer = outer;
  }

  public void onIssueAndSourceFinished(IssueInfo issueInfo, SourceInfo sourceInfo, ConnectionError error)
  {
    // On error the listener gets null issue and source along with the error.
    if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
      new TitleIssueAndSourceSaveTask(this, issueInfo, sourceInfo, error).submit(new Void[0]);
    else if (this.outer.listener != null)
      this.outer.listener.onIssueAndSourceRetrieved(null, null, error);
  }
}
