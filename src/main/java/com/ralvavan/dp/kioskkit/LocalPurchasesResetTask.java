/*
 * Started by PurchasesResetListener once the server reset succeeded. doInBackground copies the
 * controller's issues into the issues field, clears acquired and read date on each, saves them as
 * one batch and announces the availability change. onPostExecute then reports to the optional
 * outer listener and restarts the connection in every case. The error passed in is only forwarded
 * to the listener and is not inspected here.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.BaseAsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Clears acquired state and read date on every stored issue after the server reset purchases, then
 * reconnects.
 */
class LocalPurchasesResetTask extends BaseAsyncTask<Void, Void, Void>
{
  ArrayList<Issue> issues;
  final PurchasesResetListener parent;
  final ConnectionError error;

  LocalPurchasesResetTask(PurchasesResetListener paramParent, ConnectionError paramConnectionError)
  {
    this.parent = paramParent;
    this.error = paramConnectionError;
  }

  protected Void doInBackground(Void[] paramArrayOfVoid)
  {
    // A new list filled with addAll, so the loop and the batch save work on a list this task owns
    // rather than on the collection getAllIssues returned.
    this.issues = new ArrayList();
    this.issues.addAll(this.parent.outer.controller.getAllIssues());
    // With no stored issues nothing is saved, but the listener and reconnect in onPostExecute
    // still run.
    if (this.issues.size() != 0)
    {
      Iterator localIterator = this.issues.iterator();
      while (localIterator.hasNext())
      {
        Issue localIssue = (Issue)localIterator.next();
        localIssue.setAcquired(false);
        localIssue.setReadDate(null);
      }
      // All issues are saved as one batch only after every flag has been cleared.
      this.parent.outer.controller.saveIssues(this.issues, false);
      this.parent.outer.controller.notifyIssuesAvailabilityChanged(this.issues);
    }
    return null;
  }

  protected void onPostExecute(Void paramVoid)
  {
    super.onPostExecute(paramVoid);
    if (this.parent.outer.listener != null)
      this.parent.outer.listener.onPurchasesReset(this.error);
    // Closes the session before connect so the reconnect starts a fresh session.
    this.parent.outer.controller.connectionHelper.closeSession();
    this.parent.outer.controller.connect();
  }
}
