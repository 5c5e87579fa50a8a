package com.ralvavan.dp.kioskkit;

/**
 * Searches issues by term; the term is kept so listeners can match results to their query.
 */
class KioskKitController$35
  implements Runnable
{
  final KioskKitController controller;
  final String term;

  KioskKitController$35(KioskKitController paramKioskKitController, String paramTerm)
  {
    this.controller = paramKioskKitController;
    this.term = paramTerm;
  }

  public void run()
  {
    this.controller.connectionHelper.searchIssuesWithTerm(this.term, new KioskKitController$35$1(this));
  }
}
