package com.ralvavan.dp.kioskkit;

import com.ralvavan.store.push.PushManager;
import com.ralvavan.store.push.PushManagerFactory;

/**
 * Stores the push manager on the controller once its factory reports it ready.
 */
class KioskKitController$2
  implements PushManagerFactory.OnPushManagerInitializedListener
{
  final KioskKitController controller;

  KioskKitController$2(KioskKitController paramKioskKitController)
  {
    this.controller = paramKioskKitController;
  }

  public void onPushManagerInitialized(PushManager paramPushManager)
  {
    this.controller.pushManager = paramPushManager;
  }
}
