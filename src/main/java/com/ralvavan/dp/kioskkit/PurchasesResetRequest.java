/*
 * Holds the controller and an optional reset listener; run sends the reset call through the
 * controller's connectionHelper, and the PurchasesResetListener it creates reaches back to both
 * fields through this object.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.listener.OnKioskKitPurchasesResetListener;

/**
 * Asks the server to reset purchases; the result goes to the nested listener, which decides
 * between local clearing and a title refresh.
 */
class PurchasesResetRequest
  implements Runnable
{
  final KioskKitController controller;
  final OnKioskKitPurchasesResetListener listener;

  PurchasesResetRequest(KioskKitController paramKioskKitController, OnKioskKitPurchasesResetListener paramOnKioskKitPurchasesResetListener)
  {
    this.controller = paramKioskKitController;
    this.listener = paramOnKioskKitPurchasesResetListener;
  }

  public void run()
  {
    this.controller.connectionHelper.resetPurchases(new PurchasesResetListener(this));
  }
}
