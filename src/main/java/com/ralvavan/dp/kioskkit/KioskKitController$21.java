package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;

/**
 * Fetches one source for an issue by its id and the given account key, then saves it and notifies
 * the listener.
 */
class KioskKitController$21
  implements Runnable
{
  final KioskKitController controller;
  final Issue issue;
  final String accountKey;
  final KioskKitSourceListener listener;

  KioskKitController$21(KioskKitController paramKioskKitController, Issue paramIssue, String paramAccountKey, KioskKitSourceListener paramKioskKitSourceListener)
  {
    this.controller = paramKioskKitController;
    this.issue = paramIssue;
    this.accountKey = paramAccountKey;
    this.listener = paramKioskKitSourceListener;
  }

  public void run()
  {
    this.controller.connectionHelper.getSourceFromZaveId(this.issue.getId(), this.accountKey, new KioskKitController$21$1(this));
  }
}
