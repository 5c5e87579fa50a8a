package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.issue.SourceListener;
import com.ralvavan.dp.connection.model.SourceInfo;

/**
 * Every result, error or not, goes to the background task, which checks the error itself.
 */
class KioskKitController$21$1
  implements SourceListener
{
  final KioskKitController$21 outer;

  KioskKitController$21$1(KioskKitController$21 paramOuter)
  {
    this.outer = paramOuter;
  }

  public void onSourceInfoRetrieved(String paramString, SourceInfo paramSourceInfo, ConnectionError paramConnectionError)
  {
    // Uses execute with three null arguments, unlike the submit calls used elsewhere.
    new KioskKitController$21$1$1(this, paramConnectionError, paramSourceInfo).execute(new Void[] { null, null, null });
  }
}
