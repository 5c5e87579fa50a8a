package com.ralvavan.utils.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Base of the shares started from an activity.
 */
public abstract class AbstractShare implements IShare {

    protected Activity _activity;

    public AbstractShare(Activity activity) {
        _activity = activity;
    }

    /**
     * @return true when the application of the service is installed on the device
     */
    protected boolean isInstalled(ShareServiceFactory.ShareServiceEnum shareService) {
        // A service without a package has no application to look for.
        if (shareService.getPackageName() == null) {
            return false;
        }
        try {
            // Flags 0: only presence is checked, and NameNotFoundException means the application
            // is not installed.
            _activity.getPackageManager().getPackageInfo(shareService.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of the application of the given package.
     */
    protected void startMarket(String packageName) {
        // startActivity throws ActivityNotFoundException when nothing handles the market scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        _activity.startActivity(intent);
    }
}
