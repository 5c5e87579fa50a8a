/*
 * Callback that receives an incoming push notification's data as PushData.
 */
package com.ralvavan.store.push.notification;

import com.ralvavan.store.push.model.PushData;

public interface PushNotificationListener {

    public void onPushNotificationReceived(PushData pushData);
}
