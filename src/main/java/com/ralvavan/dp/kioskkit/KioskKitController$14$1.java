package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.issue.IssueAndSourceListener;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.SourceInfo;

/**
 * Sends successful lookups to a background save; errors skip storage and go straight to the
 * listener.
 */
class KioskKitController$14$1
  implements IssueAndSourceListener
{
  final KioskKitController$14 outer;

  KioskKitController$14$1(KioskKitController$14 paramOuter)
  {
    this.outer = paramOuter;
  }

  public void onIssueAndSourceFinished(IssueInfo paramIssueInfo, SourceInfo paramSourceInfo, ConnectionError paramConnectionError)
  {
    // On error the listener gets null issue and source along with the error.
    if (paramConnectionError.getType() == ConnectionError.ConnectionErrorType.NoError)
      new KioskKitController$14$1$1(this, paramIssueInfo, paramSourceInfo, paramConnectionError).submit(new Void[0]);
    else if (this.outer.listener != null)
      this.outer.listener.onIssueAndSourceRetrieved(null, null, paramConnectionError);
  }
}
