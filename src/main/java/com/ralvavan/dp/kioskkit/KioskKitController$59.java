package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;

import java.util.Iterator;
import java.util.List;

/**
 * Gives every controller listener the same issue list whose data may be removed.
 */
class KioskKitController$59
  implements Runnable
{
  final KioskKitController controller;
  final List issues;

  KioskKitController$59(KioskKitController paramKioskKitController, List paramList)
  {
    this.controller = paramKioskKitController;
    this.issues = paramList;
  }

  public void run()
  {
    Iterator localIterator = this.controller.controllerListeners.iterator();
    while (localIterator.hasNext())
    {
      KioskKitControllerListener localKioskKitControllerListener = (KioskKitControllerListener)localIterator.next();
      // All listeners share one list instance, so a change made by one is seen by the listeners
      // after it.
      localKioskKitControllerListener.canRemoveDataForIssue(this.issues);
    }
  }
}
