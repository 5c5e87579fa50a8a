/*
 * On a successful subscription purchase it marks the subscription valid in the user data, starts a
 * refresh of the title's issues, clears the purchasing flag and tells subscription observers, in
 * that order. The first string is passed where a title id is expected, the second is the key for
 * validity and purchasing, and the third goes to the purchase listener.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.title.OnSubscriptionAddedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * Listens for the result of adding a subscription; it acts only when the error type is NoError,
 * otherwise nothing is updated and the purchase listener is not called.
 */
class SubscriptionAddedListener implements OnSubscriptionAddedListener
{
	final KioskKitController controller;
	final KioskKitPurchaseListener val$listener;
	
	SubscriptionAddedListener(final KioskKitController controller, final KioskKitPurchaseListener val$listener) {
		this.controller = controller;
		this.val$listener = val$listener;
	}
	
	@Override
	public void onSubscriptionAdded(final String s, final String s2, final ConnectionError connectionError, final String s3) {
		if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
			// Set synchronously before anything else, so whatever reads the user data afterwards
			// sees the subscription as valid.
			this.controller.connectionHelper.getUserData().setSubscriptionValid(s2, true);
			// The issue list for the title is refreshed asynchronously; the callback notifies even
			// when that refresh reports an error.
			this.controller.requestIssuesForTitleWithId(s, new KioskKitIssuesListener() {
				@Override
				public void onIssuesUpdated(final Title title, final List<Issue> list, final ConnectionError connectionError) {
					// Comes from the asynchronous callback, so this notification may arrive after
					// the purchase listener below has been called.
					SubscriptionAddedListener.this.controller.notifyIssueListUpdated();
				}
			});
			// The purchasing flag is cleared before listeners hear of the change, so observers see
			// the subscription as settled.
			this.controller.clearSubscriptionPurchasing(s2);
			this.controller.notifySubscriptionsUpdated();
			// The purchase listener is optional; it receives s3 first and s2 second.
			if (this.val$listener != null) {
				this.val$listener.onPurchaseCompleted(s3, s2);
			}
		}
	}
}
