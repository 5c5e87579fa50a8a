package com.ralvavan.dp.connection.listener.publisher;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback for the device added as a test device.
 */
public interface OnTestDeviceAddedListener {

    /**
     * Called once the request adding this device ends.
     */
    public void onTestDeviceAdded(ConnectionError error);

}
