/*
 * Bridges the connection layer's issue-added callback to a background save. Each onIssueAdded call
 * starts one PurchasedIssueSaveTask that carries this object, so the task reaches the controller,
 * the optional purchase listener and the canRetry flag through it.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.issue.OnIssueAddedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;

/**
 * Receives the server's issue-added result for a purchase and hands it to a background task to
 * update the stored issue.
 */
class PurchasedIssueAddedListener
  implements OnIssueAddedListener
{
  final KioskKitController controller;
  final KioskKitPurchaseListener listener;
  /**
   * Constant true, so every failure reported from here is marked as retryable.
   */
  final boolean canRetry = true;

  PurchasedIssueAddedListener(KioskKitController paramKioskKitController, KioskKitPurchaseListener paramKioskKitPurchaseListener)
  {
    this.controller = paramKioskKitController;
    this.listener = paramKioskKitPurchaseListener;
  }

  public void onIssueAdded(String paramIssueId, ConnectionError paramConnectionError, String paramSku)
  {
    // Submitted with no parameters; the id, error and SKU travel in the task's fields instead.
    new PurchasedIssueSaveTask(this, paramIssueId, paramConnectionError, paramSku).submit(new Void[0]);
  }
}
