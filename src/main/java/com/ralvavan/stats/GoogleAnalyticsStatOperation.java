package com.ralvavan.stats;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.GoogleStatSettings;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;
import com.ralvavan.utils.StringUtils;
import com.google.android.a.a.a_2;
import com.google.android.a.a.f;
import com.google.android.a.a.h;
import com.google.android.a.a.k;
import com.google.android.a.a.l;
import com.google.android.a.a.m;
import com.google.android.a.a.n;
import com.google.android.a.a.q;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalyticsStatOperation extends StatOperation {

	private static GoogleStatSettings lastSettings = null;

	public GoogleAnalyticsStatOperation(Context context, StatEvent event,
			StatsType type, StatSettings settings) {
		super(context, event, type, settings);
		

	}

	public GoogleAnalyticsStatOperation(Context context, StatsType type, HashMap<String, Object> data) {
		super(context, type, data);

	}

	@Override
	protected Object process(Object obj) throws Exception {
		return sendStatEvent();
	}

	private Boolean sendStatEvent() throws Exception {
		{
			Context context = this.context;
			StatSettings settings = this.settings;

			// The static lastSettings is shared by every operation, so the tracker is only
			// restarted when the settings differ from those of the previous send; equal settings
			// reuse the running session.
			if ((lastSettings != null) && lastSettings.equals(settings)) {
				lastSettings = (GoogleStatSettings) settings;
			} else {
				// stop the session of the previous settings
				if (lastSettings != null) {
					// Before switching accounts, the previous tracker's dispatcher and session are
					// stopped so events are not sent under the old account.
					h previousTracker = h.a();
					if (previousTracker.l != null) {
						previousTracker.l.a();
					}
					previousTracker.c();
				}
				// The cast assumes this operation only ever receives GoogleStatSettings; other
				// settings types fail here with ClassCastException.
				lastSettings = (GoogleStatSettings) settings;

				// start a new tracking session for the account
				h tracker = h.a();
				String accountId = lastSettings.getAccountID();
				if (context == null) {
					throw new NullPointerException("Context cannot be null");
				}
				k store;
				// An existing store and dispatcher on the shared tracker are reused; new ones are
				// built only on the first start.
				if (tracker.k == null) {
					store = new n(context);
					store.a(tracker.c);
					store.a(tracker.d);
				} else {
					store = tracker.k;
				}
				f dispatcher;
				if (tracker.l == null) {
					dispatcher = new m(tracker.h_2, tracker.i);
					dispatcher.a(tracker.b_3);
				} else {
					dispatcher = tracker.l;
				}
				h.a_2 callbacks = tracker.new a_2();
				tracker.e = accountId;
				// A second null check of context; it cannot fail here because the first check
				// already threw.
				if (context == null) {
					throw new NullPointerException("Context cannot be null");
				}
				tracker.f = context.getApplicationContext();
				tracker.k = store;
				tracker.n = new a_2();
				tracker.k.c();
				tracker.l = dispatcher;
				tracker.l.a(callbacks);
				tracker.m = false;
				if (tracker.g == null) {
					tracker.g = (ConnectivityManager) tracker.f.getSystemService("connectivity");
				}
				if (tracker.q == null) {
					tracker.q = new Handler(context.getMainLooper());
				} else {
					tracker.c();
				}
				// The pending period is read and then reset to -1; a positive value stops the
				// tracker before starting it again.
				int pendingPeriod = tracker.j;
				tracker.j = -1;
				if (pendingPeriod <= 0) {
					tracker.b();
				} else if (pendingPeriod > 0) {
					tracker.c();
					tracker.b();
				}
			}
		}

		// An empty or null user id is reported as "anonymous", so every event carries a non-empty
		// label.
		String userId = null;
		if (TextUtils.isEmpty(this.event.getUserId()))
			userId = "anonymous";
		else
			userId = this.event.getUserId();

		if (!TextUtils.isEmpty(this.event.getApplicationName()))
			this.event.getApplicationName();

		// The userId variable is set on the tracker before any event branch, so all of them
		// include it.
		h.a().a("userId", userId);

		if (this.event.getType() == StatEventType.READ
				|| this.event.getType() == StatEventType.SUBLAYOUT) {
			String pageName = this.event
					.getPageName(this.settings.getPagePattern());
			if (pageName != null) {
				h tracker = h.a();
				tracker.a(tracker.e, "__##GOOGLEPAGEVIEW##__", pageName, null, -1);
			}
		} else if (this.event.getType() == StatEventType.KIOSKBUYCANCELED) {
			h.a()
					.a("Order", this.event.getType().toString(),
							userId, 0);
		} else if (this.event.getType() == StatEventType.KIOSKBUYCOMPLETED) {

			final String transId = StringUtils.getStringNotNull(event
					.getTransactionId());
			final String affiliation = StringUtils.getStringNotNull(event
					.getStoreName());
			final String sku = StringUtils.getStringNotNull(event.getSku());
			final String itemName = StringUtils.getStringNotNull(event
					.getItemName());

			// An unparsable or null price leaves the value at 0 instead of failing the whole
			// event.
			double price = 0d;
			try {
				price = Double.valueOf(event.getPrice());
			} catch (Exception e) {
			}

			// register the transaction
			h transactionTracker = h.a();
			q.a_2 transactionBuilder = new q.a_2(transId, price);
			transactionBuilder.b = affiliation;
			q transaction = transactionBuilder.a();
			// Transactions are keyed by id in the tracker's map, so a later purchase with the same
			// transaction id replaces the earlier one.
			transactionTracker.o.put(transaction.a, transaction);

			// register the bought item, creating its transaction if missing
			h itemTracker = h.a();
			l.a_2 itemBuilder = new l.a_2(transId, sku, price, 1L);
			itemBuilder.e = itemName;
			l item = itemBuilder.a();
			// The item needs a transaction with its id; if none is registered, an empty
			// transaction with price 0.0 is added.
			if (itemTracker.o.get(item.a) == null) {
				new StringBuilder("No transaction with orderId ").append(item.a).append(" found, creating one");
				q emptyTransaction = new q.a_2(item.a, 0.0).a();
				itemTracker.o.put(item.a, emptyTransaction);
			}
			Map<String, l> items = itemTracker.p.get(item.a);
			if (items == null) {
				items = new HashMap<>();
				itemTracker.p.put(item.a, items);
			}
			// Items are keyed by SKU within their transaction, so a repeated SKU overwrites the
			// earlier item.
			items.put(item.b, item);

			// The registered transaction and items are submitted before the "Order" event is
			// tracked.
			h.a().e();

			h.a()
					.a("Order", this.event.getType().toString(),
							userId, 0);

		} else if (this.event.getType() == StatEventType.KIOSKDOWNLOADISSUE) {
			h.a().a(
					this.event.getIssueId(),
					this.event.getType().toString(), userId, 0);
		} else if (this.event.getType() == StatEventType.KIOSKREADISSUE) {
			h.a().a(
					this.event.getIssueId(),
					this.event.getType().toString(), userId, 0);
		} else if (this.event.getType() == StatEventType.KIOSKREMOVEISSUE) {
			h.a().a(
					this.event.getIssueId(),
					this.event.getType().toString(), userId, 0);
		} else if (this.event.getType() == StatEventType.KIOSKLAUNCHAPP) {
			h.a()
					.a("Application", this.event.getType().toString(),
							userId, 0);
		} else if (this.event.getType() == StatEventType.KIOSKUSERLOGOUT) {
			h.a().a("Account", this.event.getType().toString(),
					userId, 0);
		} else if (this.event.getType() == StatEventType.KIOSKUSERLOGIN) {
			h.a().a("Account", this.event.getType().toString(),
					userId, 0);
		} else {
			if (!TextUtils.isEmpty(this.event.getStatsInfo())) {
				int duration = 0;
				if (this.event.getExtraInfos() != null
						&& this.event.getExtraInfos().containsKey("dur")) {
					// The "dur" extra must be a Long; another type throws ClassCastException. A
					// value beyond int range is truncated by intValue().
					duration = ((Long) this.event.getExtraInfos().get("dur"))
							.intValue();
				}

				// An issue id from the settings takes precedence over the event's own issue id.
				String issueId = lastSettings.getIssueId();
				if (TextUtils.isEmpty(issueId)) {
					issueId = this.event.getIssueId();
				}
				h.a().a(issueId,
						this.event.getType().toString(),
						this.event.getStatsInfo(), duration);
			}
		}

		// Every event type ends with this tracker call, including READ pages with no name and
		// events with empty stats info.
		h.a().d();

		return true;
	}
}
