/*
 * Picks push providers by walking every PushStoreProfile, restricted to the allowed profiles when
 * any were added. Each profile's manager class is created by reflection, and those whose
 * isPushSupported is true are passed to the caller's listener. Profiles name their classes as
 * strings, so a provider whose class is absent from the build is skipped.
 */
package com.ralvavan.store.push;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class PushManagerFactory {

    /**
     * Empty means no restriction; addAllowedStoreProfile must be called before createPushManager
     * to take effect.
     */
    private ArrayList<PushStoreProfile> _allowedStores = new ArrayList<PushStoreProfile>();

    public static enum PushStoreProfile {

        /**
         * A null class path means no manager is ever created for this profile.
         */
        UNDEFINED(null, "Application Store"),
        GOOGLE("com.ralvavan.store.push.GooglePushManager", "Google Play Store"),
        // /!\ always last one
        NONE(null, "Application Store");

        private String _managerClassPath;
        private String _displayName;

        PushStoreProfile(String managerClassPath, String displayName) {
            _managerClassPath = managerClassPath;
            _displayName = displayName;
        }

        public final String getManagerClassPath() {
            return _managerClassPath;
        }

        /**
         * Enum constants are shared across the process, so these setters change the profile for
         * every user of it.
         */
        public final void setManagerClassPath(String managerClassPath) {
            _managerClassPath = managerClassPath;
        }

        public final void setDisplayName(String displayName) {
            _displayName = displayName;
        }

        public final String getDisplayName() {
            return _displayName;
        }
    }

    public interface OnPushManagerInitializedListener {
        void onPushManagerInitialized(PushManager pushManager);
    }

    public void addAllowedStoreProfile(PushStoreProfile pushStoreProfile) {
        _allowedStores.add(pushStoreProfile);
    }

    public void createPushManager(Context context, OnPushManagerInitializedListener pushManagerInitializedListener) {

        // Profiles are tried in declaration order, and the listener is called once for each
        // supported profile. It may therefore be called more than once, or never when none is
        // supported.
        for (PushStoreProfile pushStoreProfile : PushStoreProfile.values()) {
            if (_allowedStores.isEmpty() || _allowedStores.contains(pushStoreProfile)) {
                PushManager pushManager = instantiatePushManager(context, pushStoreProfile);
                if (pushManager != null && pushManager.isPushSupported()) {
                    if (pushManagerInitializedListener != null) {
                        pushManagerInitializedListener.onPushManagerInitialized(pushManager);
                    }
                }
            }
        }
    }

    private PushManager instantiatePushManager(Context context, PushStoreProfile pushStoreProfile) {
        PushManager pushManager = null;

        // The named class must extend PushManager and declare a constructor taking only a Context;
        // any reflection or constructor failure returns null.
        if (pushStoreProfile.getManagerClassPath() != null) {
            try {
                Class<?>[] paramTypes = {Context.class};
                Object[] params = {context};
                Class<?> classDefinition = Class.forName(pushStoreProfile
                        .getManagerClassPath());
                Constructor<?> constructor = classDefinition
                        .getDeclaredConstructor(paramTypes);
                pushManager = (PushManager) constructor.newInstance(params);

            } catch (Exception e) {
                pushManager = null;
            }
        }

        return pushManager;
    }
}
