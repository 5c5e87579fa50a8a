/*
 * Combines the five account callback interfaces into one type to implement.
 */
package com.ralvavan.dp.connection.listener.account;

public interface AccountListener extends LookUpAccountListener, OnAccountCreationListener, OnAccountLinkedListener, OnAccountUnlinkedListener, OnTransactionRestoredListener {

}
