/*
 * Receives the outcome of the server-side purchase reset started by PurchasesResetRequest, and
 * reaches the controller and the optional listener through that request object.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.issue.ResetPurchasesListener;

/**
 * On success, local clearing and reconnect happen in the background task; on error, no issue is
 * changed and all titles are requested again.
 */
class PurchasesResetListener
  implements ResetPurchasesListener
{
  final PurchasesResetRequest outer;

  PurchasesResetListener(PurchasesResetRequest paramOuter)
  {
    this.outer = paramOuter;
  }

  public void onResetPurchasesWithError(ConnectionError paramConnectionError)
  {
    if (paramConnectionError.getType() == ConnectionError.ConnectionErrorType.NoError)
    {
      // On success the listener callback is left to the task's onPostExecute, after local data has
      // been cleared.
      new LocalPurchasesResetTask(this, paramConnectionError).submit(new Void[0]);
      return;
    }
    // A null listener skips the callback but titles are still re-requested.
    if (this.outer.listener != null)
      this.outer.listener.onPurchasesReset(paramConnectionError);
    this.outer.controller.requestAllTitles();
  }
}
