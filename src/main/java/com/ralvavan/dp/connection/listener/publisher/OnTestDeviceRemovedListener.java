package com.ralvavan.dp.connection.listener.publisher;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback for the device removed from the test devices.
 */
public interface OnTestDeviceRemovedListener {

    /**
     * Called once the request removing this device ends.
     */
    public void onTestDeviceRemoved(ConnectionError error);

}
