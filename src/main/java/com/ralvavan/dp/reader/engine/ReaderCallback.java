package com.ralvavan.dp.reader.engine;

/**
 * Notified when the reader starts and when it stops.
 */
public interface ReaderCallback
{

    /**
     * Notification de démarrage de la Reader.
     */
    public void onReaderStart();

    /**
     * Notification d'arrêt de la Reader.
     */
    public void onReaderStop();
}
