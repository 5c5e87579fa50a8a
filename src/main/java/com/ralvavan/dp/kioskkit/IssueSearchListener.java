/*
 * Receives the result of a search started by IssueSearchRequest. A result of type NoError goes to
 * IssueSearchSaveTask, which saves it and reports to listeners in its onPostExecute; any other
 * error type is reported here, synchronously, to every search listener along with the request's
 * term. error is dereferenced unconditionally, so the connection layer must always pass one.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.issue.SearchIssuesListener;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.kioskkit.listener.KioskKitSearchIssuesListener;

import java.util.Iterator;
import java.util.List;

/**
 * Successful searches are stored in the background before listeners hear of them; errors go to
 * every search listener at once with null issues.
 */
class IssueSearchListener
  implements SearchIssuesListener
{
  final IssueSearchRequest outer;

  IssueSearchListener(IssueSearchRequest outer)
  {
    this.outer = outer;
  }

  public void onSearchIssuesFinished(List<IssueInfo> issueInfos, ConnectionError error)
  {
    if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
    {
      new IssueSearchSaveTask(this, issueInfos, error).submit(new Void[0]);
      return;
    }
    Iterator iterator = this.outer.controller.searchIssuesListeners.iterator();
    while (iterator.hasNext())
    {
      KioskKitSearchIssuesListener listener = (KioskKitSearchIssuesListener)iterator.next();
      listener.onIssuesWithSearchTermRetrieved(null, this.outer.term, error);
    }
  }
}
