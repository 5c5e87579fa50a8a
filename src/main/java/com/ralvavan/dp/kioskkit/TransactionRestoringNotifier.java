/*
 * Captures one progress step of a transaction restore in final fields at construction, so the
 * values delivered are those of that moment even when run executes later on another thread.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.listener.KioskKitRestoreTransactionsListener;
import com.ralvavan.store.inapp.model.TransactionData;

/**
 * Reports restore progress, the current item out of the total, to the listener when run; a null
 * listener drops the update.
 */
class TransactionRestoringNotifier
  implements Runnable
{
  final KioskKitController controller;
  final KioskKitRestoreTransactionsListener listener;
  final TransactionData transactionData;
  final int current;
  final int total;

  TransactionRestoringNotifier(KioskKitController paramKioskKitController, KioskKitRestoreTransactionsListener paramKioskKitRestoreTransactionsListener, TransactionData paramTransactionData, int paramCurrent, int paramTotal)
  {
    this.controller = paramKioskKitController;
    this.listener = paramKioskKitRestoreTransactionsListener;
    this.transactionData = paramTransactionData;
    this.current = paramCurrent;
    this.total = paramTotal;
  }

  public void run()
  {
    if (this.listener != null)
      this.listener.onTransactionRestoring(this.transactionData, this.current, this.total);
  }
}
