/*
 * Packaged as a Runnable so the login-failure broadcast can be handed to whatever thread or queue
 * runs it. run walks the controller's controllerListeners in iteration order and calls
 * onLoginFailed on each with the same controller and error.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;

import java.util.Iterator;

/**
 * Tells every controller listener that login failed, passing the controller and the error.
 */
class LoginFailedNotifier
  implements Runnable
{
  final KioskKitController controller;
  final ConnectionError error;

  LoginFailedNotifier(KioskKitController controller, ConnectionError error)
  {
    this.controller = controller;
    this.error = error;
  }

  public void run()
  {
    // Iterates the live listener collection, so listeners should not add or remove themselves
    // during the callback.
    Iterator iterator = this.controller.controllerListeners.iterator();
    while (iterator.hasNext())
    {
      KioskKitControllerListener listener = (KioskKitControllerListener)iterator.next();
      listener.onLoginFailed(this.controller, this.error);
    }
  }
}
