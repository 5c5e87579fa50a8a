package com.ralvavan.dp.reader.engine;

import android.app.Service;

/**
 * Service that receives reader results; subclasses handle success, errors and notifications.
 */
public abstract class ReaderNotificationReceiverService extends Service
{

    /**
     * Called when the reader returned successfully.
     */
    public abstract void onReaderReturnedSuccessfully();

    /**
     * Called when the reader reports an error.
     *
     * @param code the error code
     * @param text the error text
     */
    public abstract void onReaderErrorOccured(int code, String text);

    /**
     * Called when the reader sends a notification.
     *
     * @param eventType the notification event type
     * @param eventValue the notification event value
     */
    public abstract void onReaderNotificationReceived(String eventType, String eventValue);

}
