package com.ralvavan.dp.connection.listener;

/**
 * Callback telling whether the connection helper could read its certificate and is ready.
 */
public interface OnConnectionHelperInitializedListener {

    /**
     * False when the certificate could not be read.
     */
    public void onConnectionHelperInitialized(boolean initialized);

}
