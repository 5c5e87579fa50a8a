package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;

import java.util.Iterator;

/**
 * Tells every connection listener that the account was unlinked, with the error passed in.
 */
class KioskKitController$55
  implements Runnable
{
  final KioskKitController controller;
  final ConnectionError error;

  KioskKitController$55(KioskKitController paramKioskKitController, ConnectionError paramConnectionError)
  {
    this.controller = paramKioskKitController;
    this.error = paramConnectionError;
  }

  public void run()
  {
    // Iterates the live listener collection, so listeners should not register or unregister from
    // inside the callback.
    Iterator localIterator = this.controller.connectionListeners.iterator();
    while (localIterator.hasNext())
    {
      KioskKitConnectionListener localKioskKitConnectionListener = (KioskKitConnectionListener)localIterator.next();
      localKioskKitConnectionListener.onAccountUnlinked(this.controller, this.error);
    }
  }
}
