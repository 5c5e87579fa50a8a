package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;

/**
 * Reads the stored credentials and account type when it runs, not when it is built, and asks for
 * the issue and source of one title.
 */
class KioskKitController$14
  implements Runnable
{
  final KioskKitController controller;
  final String titleId;
  final KioskKitIssueAndSourceListener listener;

  KioskKitController$14(KioskKitController paramKioskKitController, String paramTitleId, KioskKitIssueAndSourceListener paramKioskKitIssueAndSourceListener)
  {
    this.controller = paramKioskKitController;
    this.titleId = paramTitleId;
    this.listener = paramKioskKitIssueAndSourceListener;
  }

  public void run()
  {
    // Three separate getUserData calls, so a change to the user data between them could mix
    // values.
    String localPassword = this.controller.connectionHelper.getUserData().getPassword();
    String localUserMail = this.controller.connectionHelper.getUserData().getUserMail();
    ConnectionHelper.AccountConnectionType localAccountConnectionType = this.controller.connectionHelper.getUserData().getAccountConnectionType();
    KioskKitController$14$1 localIssueAndSourceListener = new KioskKitController$14$1(this);
    this.controller.connectionHelper.getIssueAndSourceForTitle(this.titleId, localUserMail, localAccountConnectionType, localPassword, localIssueAndSourceListener);
  }
}
