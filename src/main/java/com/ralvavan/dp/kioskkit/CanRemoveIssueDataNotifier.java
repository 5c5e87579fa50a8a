/*
 * Runnable that walks the controller's controllerListeners and calls canRemoveDataForIssue on each
 * with the issue list captured at construction. The list is held by reference, not copied, so
 * listeners see its contents at run time, not as they were when the runnable was built.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;

import java.util.Iterator;
import java.util.List;

/**
 * Gives every controller listener the same issue list whose data may be removed.
 */
class CanRemoveIssueDataNotifier
  implements Runnable
{
  final KioskKitController controller;
  final List issues;

  CanRemoveIssueDataNotifier(KioskKitController controller, List issues)
  {
    this.controller = controller;
    this.issues = issues;
  }

  public void run()
  {
    Iterator iterator = this.controller.controllerListeners.iterator();
    while (iterator.hasNext())
    {
      KioskKitControllerListener listener = (KioskKitControllerListener)iterator.next();
      // All listeners share one list instance, so a change made by one is seen by the listeners
      // after it.
      listener.canRemoveDataForIssue(this.issues);
    }
  }
}
