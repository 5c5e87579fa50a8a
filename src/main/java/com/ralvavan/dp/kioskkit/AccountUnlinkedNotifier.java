/*
 * Runnable that hands an account-unlinked event to every entry of the controller's
 * connectionListeners, passing the controller itself and the error stored at construction. Both
 * are captured when the runnable is built, so the error delivered is that one, whenever it runs.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;

import java.util.Iterator;

/**
 * Tells every connection listener that the account was unlinked, with the error passed in.
 */
class AccountUnlinkedNotifier
  implements Runnable
{
  final KioskKitController controller;
  final ConnectionError error;

  AccountUnlinkedNotifier(KioskKitController controller, ConnectionError error)
  {
    this.controller = controller;
    this.error = error;
  }

  public void run()
  {
    // Iterates the live listener collection, so listeners should not register or unregister from
    // inside the callback.
    Iterator iterator = this.controller.connectionListeners.iterator();
    while (iterator.hasNext())
    {
      KioskKitConnectionListener listener = (KioskKitConnectionListener)iterator.next();
      listener.onAccountUnlinked(this.controller, this.error);
    }
  }
}
