/*
 * Stand-in for Google Play services' GoogleCloudMessaging (GCM client). There is no push server
 * here: registering hands out a token for this application and sender, kept until unregister;
 * messages reach the application only as com.google.android.c2dm.intent.RECEIVE broadcasts.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging sInstance;

    private final Context _context;
    private String _registrationId;

    private GoogleCloudMessaging(Context context) {
        _context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null)
            sInstance = new GoogleCloudMessaging(context);
        return sInstance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty())
            throw new IOException("INVALID_SENDER");
        // No server is asked, unlike GCM: the same package and senders always give the same token.
        _registrationId = UUID.nameUUIDFromBytes((_context.getPackageName() + ":" + String.join(",", senderIds)).getBytes()).toString();
        return _registrationId;
    }

    public synchronized void unregister() throws IOException {
        if (_registrationId == null)
            throw new IOException("SERVICE_NOT_AVAILABLE");
        _registrationId = null;
    }
}
