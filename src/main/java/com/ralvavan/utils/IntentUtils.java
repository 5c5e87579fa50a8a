/*
 * Resolves an implicit service Intent to an explicit one by asking PackageManager which services
 * can handle it.
 */
package com.ralvavan.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentUtils {

    /**
     * Turns an implicit service Intent into an explicit one when exactly one
     * service matches it; returns null otherwise.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(intent, 0);
        // No match and several matches both give null; two services answering the same action
        // yield size 2 and no Intent.
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        // The copy keeps the original action, data and extras; only the component is added.
        Intent explicitIntent = new Intent(intent);

        explicitIntent.setComponent(component);
        return explicitIntent;
    }
}
