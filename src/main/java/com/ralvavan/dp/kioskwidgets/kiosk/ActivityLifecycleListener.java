package com.ralvavan.dp.kioskwidgets.kiosk;

/**
 * Follows the lifecycle of the activity showing the kiosk
 */
public interface ActivityLifecycleListener {
    /**
     * Mirrors the activity's onStart.
     */
    void onStart();

    /**
     * Mirrors the activity's onStop.
     */
    void onStop();

    /**
     * Mirrors the activity's onResume.
     */
    void onResume();

    /**
     * Mirrors the activity's onPause.
     */
    void onPause();
}
