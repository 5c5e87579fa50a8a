/*
 * Creates the single GDApplication on first use and registers it for the application's component
 * callbacks, so its low-memory handling runs. The other getters go through it.
 */
package com.ralvavan.utils.greendroid;

import android.content.Context;

import java.util.concurrent.ExecutorService;

/**
 * Access to the {@link GDApplication} of the application.
 */
public final class GDUtils {

    private static GDApplication sGDApplication;

    private GDUtils() {
    }

    public static synchronized GDApplication getGDApplication(Context context) {
        if (sGDApplication == null) {
            // The application context is preferred so the singleton doesn't hold an activity. If
            // that is null, the given context is used.
            Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            sGDApplication = new GDApplication(applicationContext);
            applicationContext.registerComponentCallbacks(sGDApplication);
        }
        return sGDApplication;
    }

    public static ImageCache getImageCache(Context context) {
        return getGDApplication(context).getImageCache();
    }

    public static ExecutorService getExecutor(Context context) {
        return getGDApplication(context).getExecutor();
    }
}
