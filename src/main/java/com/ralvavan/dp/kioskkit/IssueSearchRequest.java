/*
 * Runnable that starts an issue search for one term through the controller's connectionHelper; the
 * result comes back on a new IssueSearchListener tied to this request.
 */
package com.ralvavan.dp.kioskkit;

/**
 * Searches issues by term; the term is kept so listeners can match results to their query.
 */
class IssueSearchRequest
  implements Runnable
{
  final KioskKitController controller;
  final String term;

  IssueSearchRequest(KioskKitController controller, String term)
  {
    this.controller = controller;
    this.term = term;
  }

  public void run()
  {
    this.controller.connectionHelper.searchIssuesWithTerm(this.term, new IssueSearchListener(this));
  }
}
