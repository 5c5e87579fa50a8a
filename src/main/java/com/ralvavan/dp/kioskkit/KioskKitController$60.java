package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesListener;

import java.util.Iterator;

/**
 * Tells every titles listener that the titles changed, passing the controller.
 */
class KioskKitController$60
  implements Runnable
{
  final KioskKitController controller;

  KioskKitController$60(KioskKitController paramKioskKitController)
  {
    this.controller = paramKioskKitController;
  }

  public void run()
  {
    // The live collection is iterated; changing it from a callback could break the loop.
    Iterator localIterator = this.controller.titlesListeners.iterator();
    while (localIterator.hasNext())
    {
      KioskKitTitlesListener localKioskKitTitlesListener = (KioskKitTitlesListener)localIterator.next();
      localKioskKitTitlesListener.onTitlesUpdated(this.controller);
    }
  }
}
