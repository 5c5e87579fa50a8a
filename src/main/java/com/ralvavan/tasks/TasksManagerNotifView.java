/*
 * Shows the progress of queued tasks in one ongoing notification. The constructor builds a
 * starting notification at zero progress, which the service can pass to startForeground through
 * getNotification. Later setProgress calls, throttled to one per half second, rebuild the
 * notification from the TaskInfo found in the task's tag or in its head task's tag. Each rebuilt
 * notification is posted under the same id that getId returns. Each rebuild also replaces the
 * stored notification, so getNotification gives the latest one. Error messages and the presenter
 * are ignored.
 */
package com.ralvavan.tasks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.ralvavan.utils.R;

import java.util.HashMap;

/**
 * TasksManagerView Element for Android Notification.
 */
public class TasksManagerNotifView implements ITasksManagerView {

    /**
     * Context
     */
    private Context _context;
    /**
     * Small icon used for the initial notification; updates take the icon from the task's
     * TaskInfo and fall back to this one when none was found.
     */
    private int _iconResource;
    /**
     * Latest built notification; every updateNotification call replaces it.
     */
    private Notification _notification;
    /**
     * Built once from the constructor's intent and reused as the default content intent of every
     * rebuild; stays null when no intent was given.
     */
    private PendingIntent _contentIntent = null;
    /**
     * Uptime in milliseconds of the last posted update; it starts at construction time, so calls
     * in the first 500 ms are dropped.
     */
    private long _lastTimeNotifUpdated;

    /**
     * Constructor.
     *
     * @param context
     * @param iconResource
     * @param tickerText
     * @param contentTitle
     */
    public TasksManagerNotifView(Context context, int iconResource, String tickerText, String contentTitle,
            Intent intentProgressing) {
        // Keeps the application context, which is also used later for getString and the
        // notification service.
        _context = context.getApplicationContext();
        _iconResource = iconResource;
        if (intentProgressing != null) {
            // Flags are 0 here; the same number is the notification id used in updateNotification
            // and returned by getId.
            _contentIntent = PendingIntent.getActivity(context, 11721614, intentProgressing, 0);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(_context);

        builder.setContentIntent(_contentIntent);
        builder.setSmallIcon(_iconResource);
        builder.setTicker(tickerText);
        builder.setContentTitle(contentTitle);
        builder.setContentText("");
        // Determinate bar at 0 out of 100.
        builder.setProgress(100, 0, false);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        this._notification = builder.build();
        // Overwrites the flags the builder set with this fixed set, so the notification is not
        // removed by clearing all and is marked as a foreground-service one.
        this._notification.flags = Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR
                | Notification.FLAG_ONLY_ALERT_ONCE;

        this._lastTimeNotifUpdated = SystemClock.uptimeMillis();
    }

    @Override
    public void setPresenter(Object presenter) {
        // This view does not need its presenter
    }

    @Override
    public Notification getNotification() {
        return this._notification;
    }

    @Override
    public void setErrorMessage(String errorMessage) {
        // This view does not support errors
    }

    @Override
    public void setProgress(Task<?, ?, ?> task, int globalProgress, int taskFinished, int taskCount, GlobalProgress taskProgress) {
        long currTime = SystemClock.uptimeMillis();
        // Throttle notification updates to one every 500 ms
        if (currTime - _lastTimeNotifUpdated > 500L) {
            // The timestamp moves only when an update is posted: calls at 600 ms and 900 ms after
            // construction post the first and drop the second (a 300 ms gap), and the next one is
            // posted only after 1100 ms.
            _lastTimeNotifUpdated = currTime;
            updateNotification(task, globalProgress, taskFinished, taskCount, taskProgress);
        }
    }

    /**
     * Update the notification
     * @param task
     * @param globalProgress
     * @param globalProgressLength
     * @param globalProgressIndex
     * @param taskProgress
     */
    @SuppressWarnings("deprecation")
    private void updateNotification(Task<?, ?, ?> task, int globalProgress, int globalProgressLength,
            int globalProgressIndex, GlobalProgress taskProgress) {
        // Defaults kept when the task, its tag or its TaskInfo is missing; with all of them empty
        // the content title becomes a single space.
        String titleForTask = "";
        String textForTask = "";
        String textForEllipsis = "";
        Bitmap iconBitmap = null;
        int iconResource = -1;
        Intent intentProgressing = null;

        try {
            if (task != null) {

                // The unchecked cast throws if the tag is not a HashMap; the catch below absorbs
                // that and leaves the defaults.
                HashMap<String, Object> tagMap = (HashMap<String, Object>) task.getTag();

                // Get the HashMap<String,Object>
                if (tagMap == null) {
                    // Falls back to the head task's tag when this task carries none.
                    Task<?, ?, ?> head = task.head();
                    if (head != null) {
                        tagMap = (HashMap<String, Object>) head.getTag();
                    }
                }

                // Get the TaskInfo stored under its class name
                if (tagMap != null && tagMap.containsKey(TaskInfo.class.getName())) {
                    TaskInfo taskInfo = (TaskInfo) tagMap.get(TaskInfo.class.getName());

                    // Read the notification values from the TaskInfo
                    if (taskInfo != null) {
                        titleForTask = taskInfo.getTitleForTask();
                        textForTask = taskInfo.getTextForTask();
                        textForEllipsis = taskInfo.getTextForEllipse();
                        iconBitmap = taskInfo.getIconBitmap();
                        iconResource = taskInfo.getIconResource();
                        intentProgressing = taskInfo.getIntentProgressing();
                    }
                }
            }
        } catch (Exception e) {
            // Keep the values read so far
        }

        // setProgress passes taskFinished as globalProgressLength and taskCount as
        // globalProgressIndex, so this is taskCount - taskFinished - 1. For example, 5 tasks with
        // 2 finished give 2 pending; 3 tasks with 2 finished give 0, and then no content text is
        // set.
        int nbTasksInPending = globalProgressIndex - globalProgressLength - 1;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(_context);

        builder.setContentIntent(_contentIntent);
        builder.setLargeIcon(iconBitmap);
        // If no TaskInfo was found, iconResource stays -1 and the icon given at construction is used.
        builder.setSmallIcon(iconResource != -1 ? iconResource : _iconResource);
        // For example, title "Song", text "Downloading" and ellipsis "..." give "Song
        // Downloading..."; the only space is between title and text.
        builder.setContentTitle(titleForTask + " " + textForTask + textForEllipsis);
        builder.setProgress(100, globalProgress, false);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);

        if (nbTasksInPending > 0) {
            // Uses the plural string resource when more than one task is pending.
            builder.setContentText(nbTasksInPending
                    + " "
                    + _context.getString((nbTasksInPending > 1) ? R.string.task_notif_pending_downloads
                            : R.string.task_notif_pending_download));
        }

        if (intentProgressing != null) {
            // A TaskInfo intent replaces the default content intent; FLAG_UPDATE_CURRENT makes the
            // existing PendingIntent with this request code take the new intent's extras.
            builder.setContentIntent(PendingIntent.getActivity(_context, 11721614, intentProgressing,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }

        this._notification = builder.build();
        this._notification.flags = Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR
                | Notification.FLAG_ONLY_ALERT_ONCE;
        final NotificationManager notificationManager = (NotificationManager) _context
          .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Posting under the getId value, which post uses for startForeground, replaces the
        // foreground notification in place.
        notificationManager.notify(11721614, this._notification);
    }

    @Override
    public int getId() {
        return 11721614;
    }

}
