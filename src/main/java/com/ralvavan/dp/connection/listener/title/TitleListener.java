/*
 * Title callback type that adds nothing to the user-subscriptions callback it extends.
 */
package com.ralvavan.dp.connection.listener.title;

public interface TitleListener extends UserSubscriptionsListener {

}
