/*
 * Stand-in for the Google Analytics v1 tracker (GoogleAnalyticsTracker). The analytics service is
 * gone: hits of the running session are collected and dispatch() hands them to no server, it only
 * empties the pending list and tells how many hits went.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalyticsTracker {

    private static GoogleAnalyticsTracker sInstance;

    private String _accountId;
    private Context _context;
    private final Map<String, String> _customVars = new HashMap<String, String>();
    private final Map<String, Transaction> _transactions = new LinkedHashMap<String, Transaction>();
    private final Map<String, Map<String, Item>> _items = new HashMap<String, Map<String, Item>>();
    private final List<String> _pendingHits = new ArrayList<String>();

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (sInstance == null)
            sInstance = new GoogleAnalyticsTracker();
        return sInstance;
    }

    public synchronized void startNewSession(String accountId, Context context) {
        if (context == null)
            throw new NullPointerException("Context cannot be null");
        _accountId = accountId;
        _context = context.getApplicationContext();
    }

    public synchronized void stopSession() {
        _accountId = null;
        _pendingHits.clear();
    }

    public synchronized void setCustomVar(String name, String value) {
        _customVars.put(name, value);
    }

    public synchronized void trackPageView(String page) {
        addHit("page " + page);
    }

    public synchronized void trackEvent(String category, String action, String label, int value) {
        addHit("event " + category + "/" + action + "/" + label + "/" + value);
    }

    public synchronized void addTransaction(Transaction transaction) {
        _transactions.put(transaction.getOrderId(), transaction);
    }

    /** An item without its transaction gets an empty one. */
    public synchronized void addItem(Item item) {
        if (_transactions.get(item.getOrderId()) == null)
            _transactions.put(item.getOrderId(), new Transaction.Builder(item.getOrderId(), 0.0).build());
        Map<String, Item> items = _items.get(item.getOrderId());
        if (items == null) {
            items = new HashMap<String, Item>();
            _items.put(item.getOrderId(), items);
        }
        items.put(item.getItemSKU(), item);
    }

    public synchronized void trackTransactions() {
        for (Transaction transaction : _transactions.values()) {
            addHit("transaction " + transaction.getOrderId() + " " + transaction.getTotalCost());
            Map<String, Item> items = _items.get(transaction.getOrderId());
            if (items != null)
                for (Item item : items.values())
                    addHit("item " + item.getOrderId() + " " + item.getItemSKU());
        }
        _transactions.clear();
        _items.clear();
    }

    public synchronized boolean dispatch() {
        // The result is a flag, not a count: true only when a session is running and a hit was
        // pending, and the list is emptied either way, whereas the library sends its stored hits
        // to the Google Analytics servers.
        boolean sent = _accountId != null && !_pendingHits.isEmpty();
        _pendingHits.clear();
        return sent;
    }

    private void addHit(String hit) {
        if (_accountId != null)
            _pendingHits.add(_accountId + " " + hit + " " + _customVars);
    }
}
