/*
 * Background step of a purchase started by PurchasedIssueAddedListener. doInBackground loads the
 * issue by id, updates its flags and saves it, then returns the issue to onPostExecute.
 * onPostExecute does not use that returned issue and decides from the error type alone whether to
 * report completion or failure to the outer object's listener.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.BaseAsyncTask;

/**
 * Finishes a purchase: marks the stored issue acquired on success, always clears its buying flag,
 * then reports the outcome.
 */
class PurchasedIssueSaveTask extends BaseAsyncTask<Void, Void, Issue>
{
  final PurchasedIssueAddedListener outer;
  final String issueId;
  final ConnectionError error;
  final String sku;

  PurchasedIssueSaveTask(PurchasedIssueAddedListener paramOuter, String paramIssueId, ConnectionError paramConnectionError, String paramSku)
  {
    this.outer = paramOuter;
    this.issueId = paramIssueId;
    this.error = paramConnectionError;
    this.sku = paramSku;
  }

  protected Issue doInBackground(Void[] paramArrayOfVoid)
  {
    Issue localIssue = this.outer.controller.getIssue(this.issueId);
    // An issue missing from storage is not changed, yet the listener is still told the purchase
    // succeeded or failed.
    if (localIssue != null)
    {
      if (this.error.getType() == ConnectionError.ConnectionErrorType.NoError)
        localIssue.setAcquired(true);
      // Cleared on failure too, so a failed purchase does not leave the issue stuck as buying.
      localIssue.setBuying(false);
      this.outer.controller.saveIssue(localIssue);
    }
    return localIssue;
  }

  protected void onPostExecute(Issue paramIssue)
  {
    super.onPostExecute(paramIssue);
    // On success the issue list is announced whether or not a purchase listener is attached, and
    // even when no stored issue was found.
    if (this.error.getType() == ConnectionError.ConnectionErrorType.NoError)
    {
      if (this.outer.listener != null)
        this.outer.listener.onPurchaseCompleted(this.sku, this.issueId);
      this.outer.controller.notifyIssueListUpdated();
    }
    else if (this.outer.listener != null)
      this.outer.listener.onPurchaseFailed(this.sku, this.error, this.outer.canRetry);
  }
}
