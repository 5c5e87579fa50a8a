/*
 * Supplies the push library with a new PushReceiver bound to the given context on each call, so
 * each receiver keeps its own pending-download queue.
 */
package com.ralvavan.dp.kioskwidgets.push;

import android.content.Context;

import com.ralvavan.store.push.notification.IPushNotificationListenerCreator;
import com.ralvavan.store.push.notification.PushNotificationListener;

/**
 * Push Notification Listener Creator
 */
public class PushReceiverCreator implements IPushNotificationListenerCreator {
    @Override
    public PushNotificationListener getPushNotificationListener(Context context) {
        return new PushReceiver(context);
    }
}
