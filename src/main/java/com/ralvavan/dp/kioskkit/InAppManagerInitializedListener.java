/*
 * Callback given to the in-app manager factory: it publishes the initialized manager into the
 * controller's inAppManager field and the sandbox flag into ConnectionGlobals. Each call
 * overwrites both values, whatever was stored there before.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.InAppManagerFactory;

/**
 * Stores the in-app manager on the controller once the factory reports it ready, and copies the
 * sandbox flag into the global read by the connection layer.
 */
class InAppManagerInitializedListener
  implements InAppManagerFactory.OnInAppManagerInitializedListener
{
  final KioskKitController controller;

  InAppManagerInitializedListener(KioskKitController controller)
  {
    this.controller = controller;
  }

  public void onInAppManagerInitialized(InAppManager inAppManager, boolean sandboxMode)
  {
    this.controller.inAppManager = inAppManager;
    // Global and static, so the last initialization reported decides sandbox mode for every
    // connection.
    ConnectionGlobals.MARKET_INN_APP_SANDBOX_MODE = sandboxMode;
  }
}
