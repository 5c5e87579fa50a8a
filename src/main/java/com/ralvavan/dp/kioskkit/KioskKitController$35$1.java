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
class KioskKitController$35$1
  implements SearchIssuesListener
{
  final KioskKitController$35 outer;

  KioskKitController$35$1(KioskKitController$35 paramOuter)
  {
    this.outer = paramOuter;
  }

  public void onSearchIssuesFinished(List<IssueInfo> paramList, ConnectionError paramConnectionError)
  {
    if (paramConnectionError.getType() == ConnectionError.ConnectionErrorType.NoError)
    {
      new KioskKitController$35$1$1(this, paramList, paramConnectionError).submit(new Void[0]);
      return;
    }
    Iterator localIterator = this.outer.controller.searchIssuesListeners.iterator();
    while (localIterator.hasNext())
    {
      KioskKitSearchIssuesListener localKioskKitSearchIssuesListener = (KioskKitSearchIssuesListener)localIterator.next();
      localKioskKitSearchIssuesListener.onIssuesWithSearchTermRetrieved(null, this.outer.term, paramConnectionError);
    }
  }
}
