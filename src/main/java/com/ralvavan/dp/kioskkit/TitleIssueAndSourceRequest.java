/*
 * Runnable that, when run, gathers the user's mail, password and account connection type and
 * issues one issue-and-source request for titleId through the controller's connectionHelper. The
 * TitleIssueAndSourceListener it creates keeps a reference back to this request, which is how the
 * later save task finds the title id, the controller and the caller's listener.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;

/**
 * Reads the stored credentials and account type when it runs, not when it is built, and asks for
 * the issue and source of one title.
 */
class TitleIssueAndSourceRequest
  implements Runnable
{
  final KioskKitController controller;
  final String titleId;
  final KioskKitIssueAndSourceListener listener;

  TitleIssueAndSourceRequest(KioskKitController controller, String titleId, KioskKitIssueAndSourceListener listener)
  {
    this.controller = controller;
    this.titleId = titleId;
    this.listener = listener;
  }

  public void run()
  {
    // Three separate getUserData calls, so a change to the user data between them could mix
    // values.
    String password = this.controller.connectionHelper.getUserData().getPassword();
    String userMail = this.controller.connectionHelper.getUserData().getUserMail();
    ConnectionHelper.AccountConnectionType accountConnectionType = this.controller.connectionHelper.getUserData().getAccountConnectionType();
    TitleIssueAndSourceListener issueAndSourceListener = new TitleIssueAndSourceListener(this);
    // The argument order differs from the reads above: mail, then account type, then password.
    this.controller.connectionHelper.getIssueAndSourceForTitle(this.titleId, userMail, accountConnectionType, password, issueAndSourceListener);
  }
}
