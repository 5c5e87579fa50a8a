/*
 * Factory contract that builds a push notification listener from an Android Context.
 */
package com.ralvavan.store.push.notification;

import android.content.Context;

public interface IPushNotificationListenerCreator {
    PushNotificationListener getPushNotificationListener(Context context);
}
