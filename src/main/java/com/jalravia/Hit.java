/*
 * One tracking request. It holds either a finished URL or HitParams to be turned into one later,
 * together with a database row id and a timestamp. A hit built with a row id gets "&olt=" and its
 * stored time appended to its URL at construction.
 */
package com.jalravia;

import android.text.TextUtils;

public final class Hit {
    private boolean offlineAllowed;
    private long timestamp;
    String url;
    HitParams params;
    int id = NOT_SET;
    /**
     * -1 marks a hit that has no database row, which is how Tracker tells fresh hits from replayed
     * ones.
     */
    public static int NOT_SET = -1;

    public Hit(String url) {
        init(url, null, true, NOT_SET, 0);
    }

    public Hit(String url, int hitId) {
        init(url, null, true, hitId, 0);
    }

    public Hit(String url, int hitId, long timestamp) {
        init(url, null, true, hitId, timestamp);
    }

    public Hit(HitParams params, boolean offlineAllowed, int hitId) {
        init(null, params, offlineAllowed, hitId, 0);
    }

    public final boolean isEmpty() {
        return TextUtils.isEmpty(this.url) && this.params == null;
    }

    /**
     * Zero means unset, so the first call stamps the current time and later calls return that same
     * value; HitDatabase.saveHit relies on this to store a time.
     */
    public final long getTimestamp() {
        if (this.timestamp == 0) {
            this.timestamp = System.currentTimeMillis();
        }
        return this.timestamp;
    }

    private void init(String url, HitParams params, boolean offlineAllowed, int hitId, long timestamp) {
        this.params = params;
        this.id = hitId;
        this.timestamp = timestamp;
        this.offlineAllowed = offlineAllowed;
        // Only hits carrying a row id, as built by HitDatabase.loadHits, take this branch. Their
        // url must be non-null because the StringBuilder constructor rejects null.
        if (this.id != NOT_SET) {
            StringBuilder builder = new StringBuilder(url);
            builder.append("&olt=");
            Tracker.appendTime(builder, getTimestamp());
            this.url = builder.toString();
            return;
        }
        this.url = url;
    }
}
