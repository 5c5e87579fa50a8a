/*
 * Base class for the kiosk's controllers. It holds the application context and the shared
 * KioskKitController, and forwards info-dialog requests to an optional listener that the host UI
 * sets. Each construction also installs a path builder on the shared ZaveDownloadManager that
 * sends every download into KioskConstants' issues directory.
 */
package com.ralvavan.dp.kioskwidgets.kiosk;

import android.content.Context;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.zave.ZaveDownloadManager;

public abstract class KioskController implements ActivityLifecycleListener{

    public Context _context;
    public KioskKitController _kkController;
    protected KioskDialogListener _kioskDialogListener;

    public KioskController (Context context) {
        this._context = context;
        this._kkController = KioskKitController.getInstance(context);
        // The zaves go to the issues folder, where the kiosk's controllers look for them.
        ZaveDownloadManager.getInstance(context).setZaveDestinationPathBuilder(new ZaveDownloadManager.ZaveDestinationPathBuilder() {
            public String buildPathFromId(Context context, String zaveId) {
                return KioskConstants.buildIssueFilePath(context, zaveId);
            }
        });
    }

    public boolean hasContext() {
        return _context != null;
    }

    public void setKioskDialogListener(KioskDialogListener kioskDialogListener) {
        this._kioskDialogListener = kioskDialogListener;
    }

    /**
     * Does nothing until setKioskDialogListener has supplied a listener, so a dialog requested
     * before that is dropped, not queued.
     */
    public void performShowInfoDialog(int kioskLightboxAction, String title, String message, DialogUtils.SimpleQuestionListener simpleQuestionListener) {
        if (_kioskDialogListener != null) {
            _kioskDialogListener.showInfoDialog(kioskLightboxAction, title, message, simpleQuestionListener);
        }
    }

    public KioskKitController getKioskKitController() {
        return _kkController;
    }
}
