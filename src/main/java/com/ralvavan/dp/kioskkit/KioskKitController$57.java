package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;

import java.util.Iterator;

/**
 * Tells every controller listener that login failed, passing the controller and the error.
 */
class KioskKitController$57
  implements Runnable
{
  final KioskKitController controller;
  final ConnectionError error;

  KioskKitController$57(KioskKitController paramKioskKitController, ConnectionError paramConnectionError)
  {
    this.controller = paramKioskKitController;
    this.error = paramConnectionError;
  }

  public void run()
  {
    // Iterates the live listener collection, so listeners should not add or remove themselves
    // during the callback.
    Iterator localIterator = this.controller.controllerListeners.iterator();
    while (localIterator.hasNext())
    {
      KioskKitControllerListener localKioskKitControllerListener = (KioskKitControllerListener)localIterator.next();
      localKioskKitControllerListener.onLoginFailed(this.controller, this.error);
    }
  }
}
