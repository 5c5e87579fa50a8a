package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.listener.account.AccountListener;
import com.ralvavan.dp.connection.listener.category.AllCategoriesListener;
import com.ralvavan.dp.connection.listener.category.IssuesForCategoryListener;
import com.ralvavan.dp.connection.listener.issue.IssueListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationSubscribedListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationUnsubscribedListener;
import com.ralvavan.dp.connection.listener.title.TitleListener;

/**
 * Groups the connection, account, category, issue, notification and title callbacks.
 */
public interface ConnectionListener extends OnConnectionEstablishedListener, AccountListener, AllCategoriesListener, IssuesForCategoryListener, IssueListener,
        OnNotificationSubscribedListener, OnNotificationUnsubscribedListener, TitleListener {

}
