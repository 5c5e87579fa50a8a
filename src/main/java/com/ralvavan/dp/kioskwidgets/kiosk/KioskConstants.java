/*
 * Resolves and caches the directories that hold downloaded issues, cover images and legacy issue
 * files, and builds file paths inside them. Each directory is a static field that starts null and
 * is filled either by its init method or lazily by the matching build method on first use. Later
 * calls reuse the cached value even when they pass a different context.
 */
package com.ralvavan.dp.kioskwidgets.kiosk;

import android.content.Context;

import java.io.File;

public class KioskConstants {

    //compilation options
    public static final boolean ENABLE_CRASHLYTICS = true;

    //user default constants
    public static String PATH_DIR = null;

    public static String LEGACY_PATH_DIR = null;

    public static String COVERS_DIR = null;

    /**
     * Uses the app's external files directory plus an "issues" subfolder and creates it. When
     * external storage is unavailable (null), it falls back to the fixed "mnt/sdcard/" path and
     * creates nothing.
     */
    public static void initPathDir(Context context) {
        if (context.getExternalFilesDir(null) != null) {
            PATH_DIR = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "issues" + File.separator;
            new File(PATH_DIR).mkdirs();
        } else {
            PATH_DIR = "mnt" + File.separator + "sdcard" + File.separator;
        }
    }

    public static void initCoversDir(Context context) {
        if (context.getExternalCacheDir() != null) {
            COVERS_DIR = context.getExternalCacheDir().getAbsolutePath() + File.separator + "covers" + File.separator;
            new File(COVERS_DIR).mkdirs();
        } else {
            COVERS_DIR = "mnt" + File.separator + "sdcard" + File.separator;
        }
    }

    /**
     * Unlike initCoversDir, this points at the external cache root itself, with no subfolder.
     */
    public static void initLegacyPathDir(Context context) {
        if (context.getExternalCacheDir() != null) {
            LEGACY_PATH_DIR = context.getExternalCacheDir().getAbsolutePath() + File.separator;
            new File(LEGACY_PATH_DIR).mkdirs();
        } else {
            LEGACY_PATH_DIR = "mnt" + File.separator + "sdcard" + File.separator;
        }
    }

    public static String buildIssueFilePath(Context context, String issueId) {
        if (PATH_DIR == null) {
            initPathDir(context);
        }

        return PATH_DIR + File.separator + issueId;
    }

    public static String buildCoverFilePath(Context context, String path) {
        if (COVERS_DIR == null) {
            initCoversDir(context);
        }

        return COVERS_DIR + File.separator + path;
    }

    public static String buildLegacyIssueFilePath(Context context, String issueId) {
        if (LEGACY_PATH_DIR == null) {
            initLegacyPathDir(context);
        }

        return LEGACY_PATH_DIR + File.separator + issueId;
    }
}
