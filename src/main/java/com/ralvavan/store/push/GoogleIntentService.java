/*
 * Handles push intents forwarded by GoogleBroadcastReceiver on the IntentService worker thread. It
 * classifies the message and decodes ordinary messages into PushData with
 * PushManager.decodePushData. It then hands the result to the registered listeners through
 * PushListenersManager and finally releases the receiver's wake lock.
 */
package com.ralvavan.store.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.ralvavan.store.push.model.PushData;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GoogleIntentService extends IntentService {

    public static final String LOG_TAG = "GoogleIntentService";

    public GoogleIntentService() {
        super(GoogleIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging.getInstance(this);
        String messageType = null;

        // Only the RECEIVE action gets a message type; any other action leaves messageType null,
        // so none of the branches below acts on it.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            messageType = intent.getStringExtra("message_type");
            // A missing message_type marks an ordinary data message, which is the only kind that
            // is decoded and dispatched.
            if (messageType == null)
                messageType = "gcm";
        }

        if (extras != null && !extras.isEmpty()) { // has effect of unparcelling
                                                            // Bundle

            if ("send_error".equals(messageType)) {
                // nothing to do on send errors
            } else if ("deleted_messages".equals(messageType)) {
                // nothing to do on deleted messages
            } else if ("gcm".equals(messageType)) {

                PushData pushData = PushManager.decodePushData(extras);
                PushListenersManager.performPushNotificationReceived(getApplicationContext(), pushData);
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GoogleBroadcastReceiver.completeWakefulIntent(intent);
    }

}
