package com.ralvavan.dp.kioskwidgets.restore;

/**
 * Receives the restore action of the user
 */
public interface RestoreActionListener {
    /**
     * The user asked to restore the purchases.
     */
    void onRestoreActionHappened();
}
