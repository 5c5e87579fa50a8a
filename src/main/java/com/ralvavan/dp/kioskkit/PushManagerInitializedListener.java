/*
 * Callback object that writes into the controller's pushManager field; until the factory calls it,
 * that field keeps whatever value it already had.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.store.push.PushManager;
import com.ralvavan.store.push.PushManagerFactory;

/**
 * Stores the push manager on the controller once its factory reports it ready.
 */
class PushManagerInitializedListener
  implements PushManagerFactory.OnPushManagerInitializedListener
{
  final KioskKitController controller;

  PushManagerInitializedListener(KioskKitController controller)
  {
    this.controller = controller;
  }

  public void onPushManagerInitialized(PushManager pushManager)
  {
    this.controller.pushManager = pushManager;
  }
}
