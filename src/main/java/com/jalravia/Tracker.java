/*
 * Singleton that turns HitParams into request URLs, sends them on one background thread, and
 * stores unsent ones in HitDatabase according to the offline mode. initialize must run first.
 * sendHit and sendEmptyHit push onto a shared stack and schedule sendTask, which pops one hit and
 * passes it to processHit. processHit checks connectivity, replays stored hits oldest first, then
 * sends the current hit, and saves it when it cannot be sent and the mode allows storage. A stored
 * row is deleted only once its request gets an HTTP response.
 */
package com.jalravia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.jalravia.HitParams.Keys;
import com.jalravia.NetworkMonitor.Reachability;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Stack;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public final class Tracker {
    /**
     * Set by the first initialize call; later calls return this instance and ignore their
     * arguments.
     */
    private static Tracker instance = null;
    public OfflineMode offlineMode;
    private DeviceInfo deviceInfo;
    private String account;
    private String siteId;
    private String secondarySiteId;
    private NetworkMonitor networkMonitor;
    private HitDatabase hitDatabase;
    /**
     * A single worker thread means hits are processed one at a time, away from the calling thread.
     */
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    /**
     * enqueue inserts at index 0 and pop removes from the end, so this stack behaves as a
     * first-in, first-out queue and the oldest queued hit is sent first.
     */
    private final Stack<Hit> pendingHits = new Stack();
    /**
     * Each run handles at most one hit, and enqueue schedules one run per hit, so runs and hits
     * match. The lock is held only for the pop, not during network work.
     */
    private final Runnable sendTask = new Runnable() {
        @Override
        public final void run() {
            Hit hit = null;
            synchronized (Tracker.this.pendingHits) {
                if (!Tracker.this.pendingHits.empty()) {
                    hit = Tracker.this.pendingHits.pop();
                }
            }
            if (hit != null) {
                Tracker.this.processHit(hit);
            }
        }
    };
    /**
     * Hours, minutes and seconds are joined by a literal x, so 14:05:09 is written as "14x05x09".
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH'x'mm'x'ss");

    /**
     * Never sends hits without storing them, so failures are dropped. Required tries to send and
     * stores the hit on failure. Always stores each hit at once with the offline channel, and it
     * goes out on a later replay.
     */
    public enum OfflineMode {
        OfflineModeNever,
        OfflineModeRequired,
        OfflineModeAlways
    }

    private Tracker(Context context, String account, String siteId, String secondarySiteId, OfflineMode offline) {
        this.account = account;
        this.siteId = siteId;
        this.secondarySiteId = secondarySiteId;
        this.offlineMode = offline;
        this.hitDatabase = new HitDatabase(context);
        this.networkMonitor = new NetworkMonitor(context);
        this.deviceInfo = new DeviceInfo(context);
    }

    public static Tracker initialize(Context context, String account, String siteId, String secondarySiteId) {
        if (Tracker.instance == null) {
            // A new tracker always starts in OfflineModeNever; callers can change the public
            // offlineMode field afterwards.
            Tracker.instance = new Tracker(context, account, siteId, secondarySiteId, OfflineMode.OfflineModeNever);
        }
        return Tracker.instance;
    }

    /**
     * Sends empty hit (no params).
     */
    public static void sendEmptyHit() {
        if (Tracker.instance == null) {
            throw new IllegalStateException("AT tag must be initialized before use.");
        }
        // An empty URL and no params make processHit only replay stored hits; the empty hit itself
        // is never sent or saved.
        Tracker.instance.enqueue(new Hit("", Hit.NOT_SET));
    }

    public static void sendHit(HitParams params) {
        if (Tracker.instance == null) {
            throw new IllegalStateException("AT tag must be initialized before use.");
        }
        Tracker tracker = Tracker.instance;
        Hit hit;
        // In Always mode the URL is built immediately on the caller's thread and stored without
        // touching the network. A later processHit run replays it.
        if (tracker.offlineMode == OfflineMode.OfflineModeAlways) {
            params.setChannel("offline");
            String address = tracker.buildUrl(params);
            tracker.hitDatabase.saveHit(new Hit(address));
            return;
        } else if (tracker.offlineMode == OfflineMode.OfflineModeRequired) {
            hit = new Hit(params, false, Hit.NOT_SET);
        } else if (tracker.offlineMode != OfflineMode.OfflineModeNever) {
            return;
        } else {
            hit = new Hit(params, true, Hit.NOT_SET);
        }
        tracker.enqueue(hit);
    }

    /**
     * The URL is assembled in this order: the account as host name, the site id and the fixed tag
     * version, then the params, the secondary site id, the device info, the send time in seconds
     * and the local time.
     */
    private String buildUrl(HitParams params) {
        StringBuilder builder = new StringBuilder("http://");
        builder.append(this.account).append(".xiti.com/hit.xitif?s=").append(this.siteId).append("&vtag=").append("1.1.004");
        if (params != null) {
            builder.append(params.toString());
            // The configured secondary site id is added only when params lacks s2 and the
            // configured value is non-empty.
            if (!(params.containsKey(Keys.secondarySiteId) || TextUtils.isEmpty(this.secondarySiteId))) {
                builder.append('&').append(Keys.secondarySiteId).append('=').append(URLEncoder.encode(this.secondarySiteId));
            }
        } else if (!TextUtils.isEmpty(this.secondarySiteId)) {
            builder.append('&').append(Keys.secondarySiteId).append('=').append(URLEncoder.encode(this.secondarySiteId));
        }
        // Appending the map calls DeviceInfo.toString, which adds its own "&key=value" pairs.
        builder.append(this.deviceInfo);
        builder.append('&').append(Keys.timestamp).append('=');
        // Time is written in seconds with a fraction, for example "1.5" for 1500 ms.
        appendTime(builder, System.currentTimeMillis());
        String time = this.timeFormat.format(new Date());
        builder.append('&').append(Keys.localTime).append('=').append(URLEncoder.encode(time));
        return builder.toString();
    }

    private static void logError(String message, Exception e) {
        new StringBuilder("AT Exception :").append(message).append(" \t  Error message :").append(e.getMessage());
    }

    /**
     * Returns true for any HTTP response, whatever its status code, and false when there is no
     * response or a protocol or I/O error occurs. The shared client holder is created on first
     * use. Aborting in finally ends the request on every path.
     */
    private static boolean doRequest(String url) {
        HttpGet get = new HttpGet(url);
        try {
            if (HttpClientHolder.instance == null) {
                HttpClientHolder.instance = new HttpClientHolder();
            }
            HttpResponse res = HttpClientHolder.instance.client.execute(get);
            if (res == null) {
                new StringBuilder("AT.RequestNoResponse(").append(url).append(")");
                return false;
            }
            new StringBuilder("AT.RequestSent ").append(res.getStatusLine().getStatusCode()).append(" url(").append(url).append(")");
            return true;
        }
        catch (ClientProtocolException e) {
            logError("ClientProtocolException AT.doRequest(" + url + ") !", e);
            return false;
        }
        catch (IOException e) {
            logError("IOException AT.doRequest(" + url + ") !", e);
            return false;

        } finally {
            get.abort();
        }
    }

    private boolean dispatch(Hit hit) {
        boolean success = doRequest(hit.url);
        // Only stored hits carry an id, and each one is deleted only after a successful request,
        // so a failed replay leaves its row for next time.
        if ((hit.id != Hit.NOT_SET) & success) {
            this.hitDatabase.deleteHit(hit.id);
        }
        return success;
    }

    private void processHit(Hit hit) {
        Reachability reachability;
        // Wi-Fi is checked before mobile, so when both are connected the channel is wifi.
        // getNetworkInfo can return null for a network type the device lacks, which is why each
        // lookup is null-checked.
        if (this.networkMonitor.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && this.networkMonitor.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState().equals(NetworkInfo.State.CONNECTED)) {
            this.networkMonitor.connected = true;
            reachability = Reachability.ReachableViaWiFi;
        } else if (this.networkMonitor.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && this.networkMonitor.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState().equals(NetworkInfo.State.CONNECTED)) {
            this.networkMonitor.connected = true;
            reachability = Reachability.ReachableViaWWAN;
        } else {
            reachability = Reachability.NotReachable;
        }
        boolean reachable = reachability != Reachability.NotReachable;
        boolean everythingSent = true;
        if (reachable) {
            // Stored hits are replayed oldest first. The first failure stops the loop, so the
            // remaining rows stay stored in order.
            ArrayList<Hit> hits = this.hitDatabase.loadHits();
            Iterator hitIt = hits.iterator();
            while (hitIt.hasNext()) {
                if (!dispatch((Hit) hitIt.next())) {
                    everythingSent = false;
                    break;
                }
            }
            // After a full replay, an empty hit is finished. A hit with params gets its channel
            // from the mode and the network type.
            if (everythingSent) {
                if (hit.isEmpty()) {
                    this.hitDatabase.close();
                    return;
                } else if (hit.params != null) {
                    OfflineMode offline = this.offlineMode;
                    try {
                        if (offline == OfflineMode.OfflineModeAlways) {
                            hit.params.setChannel("offline");
                        } else if (reachability == Reachability.ReachableViaWiFi) {
                            hit.params.setChannel("wifi");
                        } else if (reachability == Reachability.ReachableViaWWAN) {
                            hit.params.setChannel("gsm");
                        } else if (reachability == Reachability.NotReachable) {
                            hit.params.setChannel("wifi");
                        }
                    } catch (Throwable th) {
                    }
                    // Building the URL here means its na and hl values reflect when the hit is
                    // processed, not when sendHit was called.
                    hit.url = buildUrl(hit.params);
                }
                everythingSent = dispatch(hit);
                if (everythingSent) {
                    this.hitDatabase.close();
                    return;
                }
            } else if (hit.isEmpty()) {
                this.hitDatabase.close();
                return;
            }
        }
        // This point is reached when the network is down, the replay failed or the current send
        // failed. Storage then happens unless the mode is Never, and only for hits without a row
        // id.
        if (!(this.offlineMode == OfflineMode.OfflineModeNever)) {
            if (hit.id == Hit.NOT_SET) {
                if (hit.params != null) {
                    // A hit with params is rebuilt with the offline channel, so its stored URL
                    // carries offline and a fresh timestamp.
                    hit.params.setChannel("offline");
                    hit.url = buildUrl(hit.params);
                }
                // A hit is saved only if its URL contains "http". An empty hit's "" never does, so
                // it is not stored.
                if (hit.url.indexOf("http", 0) != -1) {
                    this.hitDatabase.saveHit(hit);
                }
            }
        }
        // The database is closed after each hit; SQLiteOpenHelper reopens it on the next readable
        // or writable request.
        this.hitDatabase.close();
    }

    private void enqueue(Hit hit) {
        synchronized(pendingHits) {
            pendingHits.add(0, hit);
        }
        executor.execute(sendTask);
    }

    /**
     * Milliseconds become whole seconds followed by the fractional digits. For example, 1500 gives
     * 1.5, whole part "1" and fraction "0.5", written as "1.5"; 2000 gives "2.0".
     */
    public static void appendTime(StringBuilder buf, long timeStamp) {
        double inSec = ((double) timeStamp) / 1000;
        buf.append((long) inSec);
        String secStr = Double.toString(inSec - ((double) ((long) inSec)));
        // substring(1) removes the leading zero of the fraction string, so "0.5" becomes ".5".
        buf.append(secStr.length() > 1 ? secStr.substring(1) : "");
    }
}
