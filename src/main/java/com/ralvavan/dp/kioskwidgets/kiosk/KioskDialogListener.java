package com.ralvavan.dp.kioskwidgets.kiosk;

import com.ralvavan.utils.DialogUtils;

/**
 * Shows the kiosk dialogs for the controllers
 */
public interface KioskDialogListener {
    /**
     * Shows an information dialog for the given lightbox action, with its title and message; the listener gets
     * the answer.
     */
    void showInfoDialog(int kioskLightboxAction, String title, String message, DialogUtils.SimpleQuestionListener listener);
}
