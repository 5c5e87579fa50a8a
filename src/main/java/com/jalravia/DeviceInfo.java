/*
 * Collects device and app attributes once, at construction, into a string map keyed by
 * HitParams.Keys names, and renders them as an "&key=value" fragment that Tracker.buildUrl appends
 * to every hit URL. Values pass through normalize, which removes spaces and lowercases. The
 * language, model, OS, app version and client id lookups are each wrapped in their own catch, so
 * one failure only leaves that key absent. The client id is the hex MD5 of the normalized Android
 * ID.
 */
package com.jalravia;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.jalravia.HitParams.Keys;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public final class DeviceInfo extends HashMap<String, String> {

    public DeviceInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String appVersion;
        String packageName = context.getPackageName();
        ContentResolver resolver = context.getContentResolver();
        try {
            put(Keys.language, normalize(Locale.getDefault().toString().replaceAll("-", "_")));
        } catch (Throwable th) {
        }
        try {
            put(Keys.model, normalize(Build.MODEL));
        } catch (Throwable th) {
        }
        try {
            put(Keys.operatingSystem, normalize("[android]-[" + Build.VERSION.RELEASE + "]"));
        } catch (Throwable th) {
        }
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            appVersion = "[" + normalize(packageInfo.versionName) + "]";
            put(Keys.appVersion, appVersion);
        } catch (Throwable th) {
        }
        try {
            // If the Android ID is null, normalize returns null and md5 throws on it; the catch
            // absorbs this, so no client id is stored.
            put(Keys.clientId, md5(normalize(Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID))));
        } catch (Throwable th) {
        }
        StringBuilder sb = new StringBuilder();
        // Non-word characters and underscores are removed before normalizing. For example, brand
        // "Acme_X" with model "Z 5-Pro" gives "[acmex]-[z5pro]". Unlike the entries above, this
        // step has no catch.
        sb.append('[').append(normalize(Build.BRAND.replaceAll("(\\W)|(_)", ""))).append(']').append('-').append('[').append(normalize(Build.MODEL.replaceAll("(\\W)|(_)", ""))).append(']');
        put(Keys.mediaMetadata, sb.toString());
    }

    private static String md5(String value) {
        String md5 = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(value.getBytes(), 0, value.length());
            // Signum 1 makes BigInteger read the digest as non-negative, and toString(16) gives
            // lowercase hex; if MD5 is unavailable the method returns null.
            md5 = new BigInteger(1, digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {

        }

        return md5;
    }

    /**
     * Null stays null and "" stays "". Otherwise the tokens split on the space character are
     * joined and lowercased, so "Pixel 7 Pro" becomes "pixel7pro". Tabs and other whitespace are
     * kept.
     */
    private static String normalize(String str) {
        String result;
        if (str == null) {
            result = null;
        } else if ("".equals(str)) {
            result = str;
        } else {
            StringTokenizer st = new StringTokenizer(str, " ", false);
            StringBuffer sb = new StringBuffer();
            while (st.hasMoreElements()) {
                sb.append(st.nextElement());
            }
            result = sb.toString().toLowerCase();
        }
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder();
        for (Map.Entry<String, String> entry : entrySet()) {
            String key = entry.getKey();
            String val = entry.getValue();
            if (!TextUtils.isEmpty(val))
                buf.append( "&" ).append(key ).append( "=" ).append(val );
        }
        return buf.toString();
    }
}
