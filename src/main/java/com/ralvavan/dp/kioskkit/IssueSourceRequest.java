/*
 * Runnable holding what one source fetch needs: it asks the connection helper for the source
 * matching the issue's id and zaveId, with an IssueSourceListener wrapping this request, so the
 * issue and the caller's KioskKitSourceListener are still reachable when the result arrives.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;

/**
 * Fetches one source for an issue by its id and the given zave id, then saves it and notifies
 * the listener.
 */
class IssueSourceRequest
  implements Runnable
{
  final KioskKitController controller;
  final Issue issue;
  final String zaveId;
  final KioskKitSourceListener listener;

  IssueSourceRequest(KioskKitController controller, Issue issue, String zaveId, KioskKitSourceListener listener)
  {
    this.controller = controller;
    this.issue = issue;
    this.zaveId = zaveId;
    this.listener = listener;
  }

  public void run()
  {
    this.controller.connectionHelper.getSourceFromZaveId(this.issue.getId(), this.zaveId, new IssueSourceListener(this));
  }
}
