/*
 * Reports one stats event to the Google Analytics tracker singleton and then dispatches it. A
 * static lastSettings value is shared by every instance, so the tracker session is restarted only
 * when an operation arrives with settings that are not equal to the previous ones. The event type
 * selects one of three outputs: a page view, a transaction followed by an "Order" event, or a
 * plain event. Each of these outputs carries the user id or the stats info.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.GoogleStatSettings;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;
import com.ralvavan.utils.StringUtils;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.apps.analytics.Item;
import com.google.android.apps.analytics.Transaction;

import java.util.HashMap;

public class GoogleAnalyticsStatOperation extends StatOperation {

	/**
	 * Holds the settings whose account the current tracker session was started with. It is shared
	 * across instances and is also read for the issue id when handling generic events.
	 */
	private static GoogleStatSettings lastSettings = null;

	public GoogleAnalyticsStatOperation(Context context, StatEvent event,
			StatsType type, StatSettings settings) {
		super(context, event, type, settings);
		

	}

	public GoogleAnalyticsStatOperation(Context context, StatsType type, HashMap<String, Object> data) {
		super(context, type, data);

	}

	/**
	 * The param argument is ignored, and every call goes through the same send path.
	 */
	@Override
	protected Boolean process(String param) throws Exception {
		return sendStatEvent();
	}

	private Boolean sendStatEvent() throws Exception {
		{
			Context context = this.context;
			StatSettings settings = this.settings;

			// On the first call, lastSettings is null, so a session is always started. After that,
			// a new session starts only when the settings differ by equals. The settings must be a
			// GoogleStatSettings, or the cast throws.
			if ((lastSettings != null) && lastSettings.equals(settings)) {
				lastSettings = (GoogleStatSettings) settings;
			} else {
				// stop the session of the previous settings
				if (lastSettings != null) {
					// Before switching accounts, the previous tracker's session is stopped so
					// events are not sent under the old account.
					GoogleAnalyticsTracker.getInstance().stopSession();
				}
				lastSettings = (GoogleStatSettings) settings;

				// start a new tracking session for the account
				GoogleAnalyticsTracker.getInstance().startNewSession(lastSettings.getAccountID(), context);
			}
		}

		// TextUtils.isEmpty treats both null and "" as empty, so either is reported as
		// "anonymous". This value becomes both the custom variable and the label of the kiosk
		// events below.
		String userId = null;
		if (TextUtils.isEmpty(this.event.getUserId()))
			userId = "anonymous";
		else
			userId = this.event.getUserId();

		if (!TextUtils.isEmpty(this.event.getApplicationName()))
			this.event.getApplicationName();

		GoogleAnalyticsTracker.getInstance().setCustomVar("userId", userId);

		if (this.event.getType() == StatEventType.READ
				|| this.event.getType() == StatEventType.SUBLAYOUT) {
			// The page name is derived from the configured page pattern. When it is null, no page
			// view is tracked, but dispatch still runs.
			String pageName = this.event
					.getPageName(this.settings.getPagePattern());
			if (pageName != null) {
				GoogleAnalyticsTracker.getInstance().trackPageView(pageName);
			}
		} else if (this.event.getType() == StatEventType.KIOSKBUYCANCELED) {
			GoogleAnalyticsTracker.getInstance().trackEvent("Order", this.event.getType().toString(),
							userId, 0);
		} else if (this.event.getType() == StatEventType.KIOSKBUYCOMPLETED) {

			final String transId = StringUtils.getStringNotNull(event
					.getTransactionId());
			final String affiliation = StringUtils.getStringNotNull(event
					.getStoreName());
			final String sku = StringUtils.getStringNotNull(event.getSku());
			final String itemName = StringUtils.getStringNotNull(event
					.getItemName());

			// If getPrice is null or not numeric, for example "abc", the exception is swallowed
			// and the price stays 0. The transaction and item are then recorded at zero.
			double price = 0d;
			try {
				price = Double.valueOf(event.getPrice());
			} catch (Exception e) {
			}

			// register the transaction
			GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
			// Transactions are keyed by id in the tracker, so a later purchase with the same
			// transaction id replaces the earlier one.
			tracker.addTransaction(new Transaction.Builder(transId, price).setStoreName(affiliation).build());

			// register the bought item; the tracker creates its transaction if missing, and a
			// repeated SKU overwrites the earlier item.
			tracker.addItem(new Item.Builder(transId, sku, price, 1L).setItemName(itemName).build());

			// The transaction is sent before the "Order" event, so a completed purchase produces
			// both a transaction and an event. A cancelled purchase produces only the event.
			GoogleAnalyticsTracker.getInstance().trackTransactions();

			GoogleAnalyticsTracker.getInstance().trackEvent("Order", this.event.getType().toString(),
							userId, 0);

		} else if (this.event.getType() == StatEventType.KIOSKDOWNLOADISSUE) {
			// Issue-level events use the issue id as their category and the event type as their
			// action.
			GoogleAnalyticsTracker.getInstance().trackEvent(
					this.event.getIssueId(),
					this.event.getType().toString(), userId, 0);
		} else if (this.event.getType() == StatEventType.KIOSKREADISSUE) {
			GoogleAnalyticsTracker.getInstance().trackEvent(
					this.event.getIssueId(),
					this.event.getType().toString(), userId, 0);
		} else if (this.event.getType() == StatEventType.KIOSKREMOVEISSUE) {
			GoogleAnalyticsTracker.getInstance().trackEvent(
					this.event.getIssueId(),
					this.event.getType().toString(), userId, 0);
		} else if (this.event.getType() == StatEventType.KIOSKLAUNCHAPP) {
			GoogleAnalyticsTracker.getInstance().trackEvent("Application", this.event.getType().toString(),
							userId, 0);
		} else if (this.event.getType() == StatEventType.KIOSKUSERLOGOUT) {
			GoogleAnalyticsTracker.getInstance().trackEvent("Account", this.event.getType().toString(),
					userId, 0);
		} else if (this.event.getType() == StatEventType.KIOSKUSERLOGIN) {
			GoogleAnalyticsTracker.getInstance().trackEvent("Account", this.event.getType().toString(),
					userId, 0);
		} else {
			// Any other event type is tracked only when it has non-empty stats info. The event
			// value is the "dur" extra, which must be a Long and is narrowed to an int. It is 0
			// when the extra is absent.
			if (!TextUtils.isEmpty(this.event.getStatsInfo())) {
				int duration = 0;
				if (this.event.getExtraInfos() != null
						&& this.event.getExtraInfos().containsKey("dur")) {
					duration = ((Long) this.event.getExtraInfos().get("dur"))
							.intValue();
				}

				// The issue id from the settings takes precedence, and the event's own issue id is
				// used only when that one is empty.
				String issueId = lastSettings.getIssueId();
				if (TextUtils.isEmpty(issueId)) {
					issueId = this.event.getIssueId();
				}
				GoogleAnalyticsTracker.getInstance().trackEvent(issueId,
						this.event.getType().toString(),
						this.event.getStatsInfo(), duration);
			}
		}

		// This runs after every branch, even when nothing was tracked, and the method returns true
		// unless an earlier step threw.
		GoogleAnalyticsTracker.getInstance().dispatch();

		return true;
	}
}
