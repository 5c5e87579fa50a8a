/*
 * Builds the share object for one service: a DefaultShare with no services for ALL, otherwise one
 * limited to that service, replaced by a class loaded by name when the service names one. Any
 * failure in loading or building that class falls back to the limited DefaultShare.
 */
package com.ralvavan.utils.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Constructor;

public class ShareServiceFactory {

    public IShare create(Activity activity, ShareServiceEnum shareService) {

        IShare result = null;

        if (shareService == ShareServiceEnum.ALL) {
            result = new DefaultShare(activity);
        }
        else {
            DefaultShare defaultShare = null;

            try {

                defaultShare = new DefaultShare(activity);
            }
            catch (Exception ex) {
                // Returns null when the DefaultShare cannot be built.
                return result;
            }

            try {


                defaultShare.addShareService(shareService);
                // A null or empty class path, as for GMAIL and TWITTER, keeps the DefaultShare
                // limited to that service.
                if (TextUtils.isEmpty(shareService.getClassPath())) {
                    result = defaultShare;
                }
                else {
                    Class<?> shareServiceClass = Class.forName(shareService.getClassPath());
                    // Needs a constructor declared with exactly one Context parameter; the
                    // activity is passed as that context, and a class that is not an IShare fails
                    // the cast and falls back.
                    Constructor<?> cons = shareServiceClass.getDeclaredConstructor(Context.class);
                    result = (IShare) cons.newInstance(activity);
                } 
            }
            catch (ClassNotFoundException ex) {
                result = defaultShare;
            }
            catch (Exception ex) {
                result = defaultShare;
            }

        }

        return result;
    }

    /**
     * Each constant holds an app package name, an optional class to load and a display name; the
     * setters change the shared constant for the whole process.
     */
    public static enum ShareServiceEnum {

        GMAIL("com.google.android.gm", null, "Gmail"),
        FACEBOOK("com.facebook.katana", "com.ralvavan.utils.share.facebook", "Facebook"),
        TWITTER("com.twitter.android", null, "Twitter"),
        PINTEREST("com.pinterest.android", "com.ralvavan.utils.share.pinterest", "Pinterest"),
        GOOGLE_PLUS("com.google.android.apps.plus", "com.ralvavan.utils.share.googleplus", "Google+"),
        /**
         * ALL has no package or class; create gives it an unrestricted share.
         */
        ALL(null, null, "Application Store");
        private String _packageName;
        private String _displayName;
        private String _classPath;

        private ShareServiceEnum(String packageName, String classPath, String displayName) {
            this._packageName = packageName;
            this._displayName = displayName;
            setClassPath(classPath);
        }

        public final String getPackageName() {
            return _packageName;
        }

        public final void setPackageName(String packageName) {
            this._packageName = packageName;
        }

        public final void setDisplayName(String displayName) {
            this._displayName = displayName;
        }

        public final String getDisplayName() {
            return _displayName;
        }

        /**
         * @return the _classPath
         */
        public final String getClassPath() {
            return _classPath;
        }

        /**
         * @param _classPath the _classPath to set
         */
        public final void setClassPath(String _classPath) {
            this._classPath = _classPath;
        }
    }
}
