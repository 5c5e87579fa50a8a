package com.ralvavan.dp.kioskwidgets.account;

/**
 * Receives the account actions of the user
 */
public interface AccountActionListener {
    /**
     * checkMailFormat tells whether the email format must be checked before linking.
     */
    void onLinkAccount(String email, String password, boolean checkMailFormat);

    /**
     * Asks to unlink the current account.
     */
    void onUnlinkAccount();
}
