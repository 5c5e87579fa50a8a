/*
 * Runnable wrapper for the titles-changed broadcast: run calls onTitlesUpdated on each entry of
 * the controller's titlesListeners, in iteration order, on whichever thread executes it. The
 * controller is both where the listener collection comes from and the only argument passed.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesListener;

import java.util.Iterator;

/**
 * Tells every titles listener that the titles changed, passing the controller.
 */
class TitlesUpdatedNotifier
  implements Runnable
{
  final KioskKitController controller;

  TitlesUpdatedNotifier(KioskKitController controller)
  {
    this.controller = controller;
  }

  public void run()
  {
    // The live collection is iterated; changing it from a callback could break the loop.
    Iterator iterator = this.controller.titlesListeners.iterator();
    while (iterator.hasNext())
    {
      KioskKitTitlesListener listener = (KioskKitTitlesListener)iterator.next();
      listener.onTitlesUpdated(this.controller);
    }
  }
}
