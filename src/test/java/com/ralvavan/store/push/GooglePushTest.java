/*
 * Robolectric tests of push handling. A static list collects the PushData handed to listeners made
 * by Creator, which setUp registers with PushListenersManager by class. The first test goes
 * through a broadcast, then builds the started GoogleIntentService and calls onHandleIntent
 * itself; the other tests call onHandleIntent directly. The last test also registers
 * PushReceiverCreator, sets PushReceiver's static notification settings, and checks that each
 * notification channel keeps its own stack of displayed pushes.
 */
package com.ralvavan.store.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralvavan.dp.kioskwidgets.push.PushReceiver;
import com.ralvavan.dp.kioskwidgets.push.PushReceiverCreator;
import com.ralvavan.store.push.model.PushData;
import com.ralvavan.store.push.notification.IPushNotificationListenerCreator;
import com.ralvavan.store.push.notification.PushNotificationListener;
import com.ralvavan.utils.notifications.NotificationStackWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A push message received by the manifest's receiver reaches the listeners registered by class
 * name, through the intent service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GooglePushTest {

    /**
     * Static so listeners made by Creator, which holds no reference to the test instance, can
     * record into it. setUp empties it before each test.
     */
    static final List<PushData> received = new ArrayList<PushData>();

    public static class Creator implements IPushNotificationListenerCreator {
        @Override
        public PushNotificationListener getPushNotificationListener(Context context) {
            // Each listener appends every PushData it receives to the shared list.
            return received::add;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        received.clear();
        app = RuntimeEnvironment.getApplication();
        // Registration is done per test, and the last test adds a second creator on top of it.
        PushListenersManager.addPushNotificationListenerCreator(app, Creator.class);
    }

    @Test
    public void receivedIssueMessageReachesTheListeners() {
        // setPackage restricts the broadcast to this app, so the app's own receiver gets it.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // "issue:42:7" is expected to give issue id 42, title id 7, and new content.
        push.putExtra("message", "issue:42:7");
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric records started services without running them, so the test builds the
        // service and calls onHandleIntent itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(GoogleIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GoogleIntentService.class, started).create().get().onHandleIntent(started);

        assertEquals(1, received.size());
        PushData data = received.get(0);
        assertEquals("42", data.getIssueId());
        assertEquals("7", data.getTitleId());
        assertTrue(data.isNewContent());
    }

    @Test
    public void apsMessageKeepsItsFields() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("aps", "{\"alert\":\"New issue\",\"content-available\":true}");
        // The spaced " 42 " checks both forms: getIssueId returns "42", while the additional
        // fields keep the raw " 42 ".
        push.putExtra("issueId", " 42 ");
        // A date_sent of 1500L is expected to become a sending date whose getTime() is 1500.
        push.putExtra("date_sent", 1500L);
        GoogleIntentService service = Robolectric.buildService(GoogleIntentService.class, push).create().get();
        service.onHandleIntent(push);

        // a message that is not a plain data message goes to nobody
        Intent deleted = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages").putExtra("message", "issue:1");
        service.onHandleIntent(deleted);

        // A count of one shows the deleted_messages intent added nothing.
        assertEquals(1, received.size());
        PushData data = received.get(0);
        assertEquals("New issue", data.getMessage());
        assertTrue(data.isContentAvailable());
        assertEquals("42", data.getIssueId());
        assertEquals(1500L, data.getSendingDate().getTime());
        assertEquals(" 42 ", data.getAdditionalFields().get("issueId"));
    }

    @Test
    public void theOlderOfTwoStackedPushNotificationsOpensAndClearsItsOwnPush() throws Exception {
        PushListenersManager.addPushNotificationListenerCreator(app, PushReceiverCreator.class);
        // These static settings of PushReceiver are set before any push arrives, since the
        // notifications built below depend on them.
        PushReceiver.NOTIFICATION_ACTIVITY_LAUNCHER_CLASS = Activity.class;
        PushReceiver.NOTIFICATION_ICON_SMALL = android.R.drawable.stat_notify_chat;
        PushReceiver.allowDownloadInBackground(app, false);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Per the checks below, the issue push goes to the NEW_CONTENT stack and the alert to the
        // ALERT stack, so each stack holds one push.
        receive("issue:42:7");
        receive("alert Hello");

        // a tap on the older one opens its issue and empties its own stack only
        notifications.getNotification(NotificationStackWrapper.NOTIFICATION_CHANNEL_PUSH_NEW_CONTENT).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42", shadowOf(app).getNextStartedActivity().getStringExtra(PushReceiver.EXTRA_PUSH_ISSUE));
        assertEquals(0, NotificationStackWrapper.loadDisplayedNotifications(app, NotificationStackWrapper.NOTIFICATION_CHANNEL_PUSH_NEW_CONTENT).size());
        assertEquals(1, NotificationStackWrapper.loadDisplayedNotifications(app, NotificationStackWrapper.NOTIFICATION_CHANNEL_PUSH_ALERT).size());

        // once a newer push came, dismissing the older one empties its own stack only
        receive("issue:43:7");
        notifications.getNotification(NotificationStackWrapper.NOTIFICATION_CHANNEL_PUSH_ALERT).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, NotificationStackWrapper.loadDisplayedNotifications(app, NotificationStackWrapper.NOTIFICATION_CHANNEL_PUSH_ALERT).size());
        assertEquals(1, NotificationStackWrapper.loadDisplayedNotifications(app, NotificationStackWrapper.NOTIFICATION_CHANNEL_PUSH_NEW_CONTENT).size());
    }

    private void receive(String message) {
        // Skips the broadcast and hands the push straight to a freshly built service.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
        Robolectric.buildService(GoogleIntentService.class, push).create().get().onHandleIntent(push);
    }
}
