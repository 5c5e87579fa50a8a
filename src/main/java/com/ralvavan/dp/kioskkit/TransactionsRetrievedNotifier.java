/*
 * Holds the result of a transaction restore, the list and the error, so both can be handed over in
 * one Runnable. The constructor keeps the list reference as given, so any later change to that
 * list by its owner is what the listener sees.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitRestoreTransactionsListener;

import java.util.List;

/**
 * Sends the restored transaction list and error to the listener, if any; queued as a Runnable so
 * it can be delivered on another thread.
 */
class TransactionsRetrievedNotifier
  implements Runnable
{
  final KioskKitController controller;
  final KioskKitRestoreTransactionsListener listener;
  /**
   * Raw List type; the element type is not checked here.
   */
  final List transactions;
  final ConnectionError error;

  TransactionsRetrievedNotifier(KioskKitController paramKioskKitController, KioskKitRestoreTransactionsListener paramKioskKitRestoreTransactionsListener, List paramList, ConnectionError paramConnectionError)
  {
    this.controller = paramKioskKitController;
    this.listener = paramKioskKitRestoreTransactionsListener;
    this.transactions = paramList;
    this.error = paramConnectionError;
  }

  public void run()
  {
    // A null listener means the result is dropped.
    if (this.listener != null)
      this.listener.onAllTransactionsRetrieved(this.transactions, this.error);
  }
}
