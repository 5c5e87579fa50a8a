package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.InAppManagerFactory;

/**
 * Stores the in-app manager on the controller once the factory reports it ready, and copies the
 * sandbox flag into the global read by the connection layer.
 */
class KioskKitController$1
  implements InAppManagerFactory.OnInAppManagerInitializedListener
{
  final KioskKitController controller;

  KioskKitController$1(KioskKitController paramKioskKitController)
  {
    this.controller = paramKioskKitController;
  }

  public void onInAppManagerInitialized(InAppManager paramInAppManager, boolean paramSandboxMode)
  {
    this.controller.inAppManager = paramInAppManager;
    // Global and static, so the last initialization reported decides sandbox mode for every
    // connection.
    ConnectionGlobals.MARKET_INN_APP_SANDBOX_MODE = paramSandboxMode;
  }
}
