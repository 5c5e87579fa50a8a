/*
 * Keeps a persistent list of listener-creator classes and dispatches received pushes to them.
 * Classes are stored by name in a private SharedPreferences entry as one ";"-separated string, so
 * the list survives process restarts. Every public call reloads that string, works on a fresh list
 * and, when changed, writes it back. On dispatch, each creator class is instantiated through its
 * public no-argument constructor and asked for a listener with the given context. A new creator
 * instance is therefore made for every push.
 */
package com.ralvavan.store.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvavan.store.push.model.PushData;
import com.ralvavan.store.push.notification.IPushNotificationListenerCreator;
import com.ralvavan.store.push.notification.PushNotificationListener;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PushListenersManager {
    
    private static final String PREFS_NAME = "PushManagerPreferences";
    private static final String PREFS_KEY_PUSH_LISTENER = "PrefKeyPushListener";

    /**
     * Adds listener to receive push notification.
     * <br/><br/>
     * /!\ Keep attention to the implementation of your {@link com.ralvavan.store.push.notification.IPushNotificationListenerCreator#getPushNotificationListener(Context) #getPushNotificationListener(Context)}.
     * You can easily generate a memory leak if the listener is associated to an Activity (so you should use the Application context).
     * <br/>
     *
     * @param context
     * @param pushNotificationListenerCreatorClassClass
     */
    public static void addPushNotificationListenerCreator(Context context, Class<? extends IPushNotificationListenerCreator> pushNotificationListenerCreatorClassClass) {

        CopyOnWriteArrayList<Class<? extends IPushNotificationListenerCreator>> listArray = loadPushNotificationListenerCreators(context);
        // Duplicate classes are ignored, and preferences are rewritten only when the list actually
        // changes.
        if (!listArray.contains(pushNotificationListenerCreatorClassClass)) {
            listArray.add(pushNotificationListenerCreatorClassClass);
            savePushListenerCreators(context, listArray);
        }
    }

    /**
     * Removes a specific listener.
     *
     * @param context
     * @param pushNotificationListenerCreatorClassClass
     * @return true if the listener has been removed
     */
    public static boolean removePushNotificationListenerCreator(Context context, Class<? extends IPushNotificationListenerCreator> pushNotificationListenerCreatorClassClass) {
        CopyOnWriteArrayList<Class<? extends IPushNotificationListenerCreator>> listArray = loadPushNotificationListenerCreators(context);
        // Drops the matching entry; nothing is written when the class was not in the list.
        boolean remove = listArray.remove(pushNotificationListenerCreatorClassClass);
        if (remove) {
            savePushListenerCreators(context, listArray);
        }
        return remove;
    }

    /**
     * Removes all listeners.
     *
     * @param context
     */
    public static void removeAllPushNotificationListenerCreators(Context context) {
        // Saving an empty list overwrites the stored names, so later loads find no creators.
        savePushListenerCreators(context, new CopyOnWriteArrayList<Class<? extends IPushNotificationListenerCreator>>());
    }

    /**
     * Performs of all listeners registered.
     * @param pushData
     */
    public static void performPushNotificationReceived(Context context, PushData pushData) {
        // The list is reloaded for each push, so additions and removals apply to the next push,
        // and creators run in stored order. Any exception while building or calling a listener is
        // swallowed so the rest still run. Examples are a class with no public no-argument
        // constructor, or a stored class that is not a creator.
        for (Class<? extends IPushNotificationListenerCreator> aClass : loadPushNotificationListenerCreators(context)) {

            try {
                IPushNotificationListenerCreator iPushNotificationCreator = aClass.getConstructor().newInstance();
                iPushNotificationCreator.getPushNotificationListener(context).onPushNotificationReceived(pushData);
            } catch (Exception e) {
                // Do  nothing ...
            }
        }
    }


    /********** PRIVATE methods ********/


    private static CopyOnWriteArrayList<PushNotificationListener> getPushNotificationListeners(Context context) {

        CopyOnWriteArrayList<PushNotificationListener> listeners = new CopyOnWriteArrayList<PushNotificationListener>();

        // Same instantiation as performPushNotificationReceived, but collects the listeners
        // instead of calling them; creators that fail are left out.
        for (Class<? extends IPushNotificationListenerCreator> aClass : loadPushNotificationListenerCreators(context)) {

            try {
                IPushNotificationListenerCreator iPushNotificationCreator = aClass.getConstructor().newInstance();
                listeners.add(iPushNotificationCreator.getPushNotificationListener(context));
            } catch (Exception e) {
                // Do nothing
            }

        }

        return listeners;
    }

    private static CopyOnWriteArrayList<Class<? extends IPushNotificationListenerCreator>> loadPushNotificationListenerCreators(Context context) {

        CopyOnWriteArrayList<Class<? extends IPushNotificationListenerCreator>> result = new CopyOnWriteArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // With no saved value the result is an empty list.
        String param = prefs.getString(PREFS_KEY_PUSH_LISTENER, null);
        if (param != null) {

            // String.split drops trailing empty strings, so the trailing ";" written by save adds
            // no entry; for example "a.B;c.D;" gives a.B and c.D. Names that no longer resolve to
            // a class are skipped.
            String[] split = param.split(";");

            for (String key : split) {
                try {
                    //noinspection unchecked
                    result.add((Class<? extends IPushNotificationListenerCreator>) Class.forName(key));
                } catch (ClassNotFoundException e) {
                    // Nothing to do
                }
            }
        }

        return result;
    }


    private static void savePushListenerCreators(Context context, CopyOnWriteArrayList<Class<? extends IPushNotificationListenerCreator>> pushNotificationListeners) {

        String value = "";
        for (Class<? extends IPushNotificationListenerCreator> listener : pushNotificationListeners) {
            value += listener.getName() + ";";
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREFS_KEY_PUSH_LISTENER, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a load right after sees the new list.
        editor.apply();

    }
}
