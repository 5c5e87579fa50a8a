/*
 * Picks and starts billing managers: createInAppManager walks every InAppStoreProfile in
 * declaration order, keeps those allowed (all of them while the allowed list is empty), builds
 * each profile's manager by reflection from its class path, and asks it whether billing is
 * supported. Every manager that answers reports back through the caller's listener, so the
 * listener can fire once per available store and in whatever order the answers arrive.
 */
package com.ralvavan.store.inapp;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class InAppManagerFactory
{

    public static enum InAppStoreProfile
    {
        /**
         * UNDEFINED and NONE have no class path, so createInAppManager never builds a manager for
         * them.
         */
        UNDEFINED(null, "Application Store"), GOOGLE("com.ralvavan.store.inapp.google.GoogleInAppBillManager", "Google Play Store"), AMAZON(
                "com.ralvavan.store.inapp.amazon.AmazonInAppManager", "Amazon App-Shop"), NONE(null, "Application Store");

        private String _managerClassPath;
        private String _displayName;

        private InAppStoreProfile(String managerClassPath, String displayName)
        {
            _managerClassPath = managerClassPath;
            _displayName = displayName;
        }

        public final String getManagerClassPath()
        {
            return _managerClassPath;
        }

        /**
         * Enum constants are single shared instances, so changing the path or name here affects
         * every later lookup in the process.
         */
        public final void setManagerClassPath(String managerClassPath)
        {
            this._managerClassPath = managerClassPath;
        }

        public final void setDisplayName(String displayName)
        {
            this._displayName = displayName;
        }

        public final String getDisplayName()
        {
            return _displayName;
        }
    }

    public interface OnInAppManagerInitializedListener
    {
        abstract void onInAppManagerInitialized(InAppManager inAppManager, boolean isItemSubSupported);
    }

    private ArrayList<InAppStoreProfile> _allowedStores = new ArrayList<InAppStoreProfile>();

    public void addAllowedStoreProfile(InAppStoreProfile allowedStoreProfile)
    {
        _allowedStores.add(allowedStoreProfile);
    }

    public void createInAppManager(final Context context, final OnInAppManagerInitializedListener onStoreInitializedListener)
    {
        InAppStoreProfile[] profiles = InAppStoreProfile.values();
        for (InAppStoreProfile profile : profiles)
        {
            // Duplicate entries in the allowed list have no effect, since only membership is
            // checked.
            if (_allowedStores.isEmpty() || _allowedStores.contains(profile))
            {
                final InAppManager inAppManager = instantiateInAppManager(context, profile);
                if (inAppManager != null)
                {
                    inAppManager.requestInAppBillingSupported(new InAppManager.InAppBillingSupportedListener()
                    {
                        @Override
                        public void onInAppBillingSupported(InAppManager inAppManager, boolean isBillingSupported, boolean isItemSubSupported)
                        {
                            if (onStoreInitializedListener != null)
                            {
                                // The callback's own inAppManager argument is forwarded, and the
                                // listener is told even when isBillingSupported is false.
                                onStoreInitializedListener.onInAppManagerInitialized(inAppManager, isItemSubSupported);
                            }
                        }
                    });
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private InAppManager instantiateInAppManager(Context context, InAppStoreProfile inAppStore)
    {
        InAppManager inAppManager = null;

        // Has path to instantiate an inAppManager
        if (inAppStore.getManagerClassPath() != null)
        {
            try
            {
                // The class must be loadable and declare a constructor taking just a Context; any
                // failure (missing class, no such constructor, exception while constructing) is
                // swallowed and yields null, so that store is skipped.
                Class<InAppManager> inAppManagerClass = (Class<InAppManager>) Class.forName(inAppStore.getManagerClassPath());
                Constructor<InAppManager> inAppManagerConstructor = inAppManagerClass.getDeclaredConstructor(Context.class);
                inAppManager = inAppManagerConstructor.newInstance(context);
            }
            catch (Exception e)
            {
            }

        }

        return inAppManager;
    }
}
