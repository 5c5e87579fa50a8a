/*
 * Android service that owns one TasksManager, keeps the process in the foreground while tasks are
 * posted, and stops itself when the manager reports all tasks complete. Its view, custom
 * notification, notification id and task view factory are static, so they can be set before the
 * service exists. onCreate reads them, builds a default notification view if none was set, and
 * wires a presenter that forwards task events to that view. The running instance and a running
 * flag are published statically for TasksManagerProxy, and the start and stop listeners are told
 * when onCreate and onDestroy run.
 */
package com.ralvavan.tasks;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralvavan.binder.LocalBinder;
import com.ralvavan.events.GenericEvent2;
import com.ralvavan.events.SimpleEvent;

import java.util.Iterator;

public class TasksManagerService extends Service {

    private static OnStopServiceListener _onStopListener;
    private static OnStartServiceListener _onStartListener;

    public static void setOnStopServiceListener(OnStopServiceListener listener) {
        TasksManagerService._onStopListener = listener;
    }

    public static void setOnStartServiceListener(OnStartServiceListener listener) {
        TasksManagerService._onStartListener = listener;
    }

    /**
     * Set in onCreate and cleared in onDestroy; null means the service must be started before use.
     */
    private static TasksManagerService _instance = null;
    private static boolean _isRunning = false;

    public static TasksManagerService getInstance() {
        return _instance;
    }

    public static boolean isRunning() {
        return _isRunning;
    }

    private static ITasksManagerView _view;
    private static Notification _notification;
    private static int _notifId;
    private static TaskViewFactory _taskViewFactory;
    private TasksManagerPresenter _presenter;

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
        // A custom notification set through setView(int, Notification) skips creating the
        // presenter, so task events are not forwarded to a view; post still calls the view if one
        // is set.
        if (_notification == null) {
            if (_view == null) {
                // Default view with the system download icon and no content intent.
                _view = new TasksManagerNotifView(this, android.R.drawable.stat_sys_download, "Processing Task",
                        "Download...", null);
            }
            _presenter = new TasksManagerPresenter(this, this._tasksManager, _view);
            // A null factory leaves the presenter's default factory in place, since
            // setTaskViewFactory ignores null.
            _presenter.setTaskViewFactory(_taskViewFactory);
        }
        _isRunning = true;
        if (_onStartListener != null) {
            // The proxy's OnStart runs here, after _instance is set, so its queued posts find a
            // live service.
            _onStartListener.OnStart();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not recreated by the system if it gets killed.
        return START_NOT_STICKY;
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        super.onDestroy();
        _isRunning = false;
        // getInstance returns null from here on, so the proxy queues new posts and starts the
        // service again.
        _instance = null;

        if (_onStopListener != null) {
            _onStopListener.OnStop();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public IBinder onBind(Intent intent) {
        // Returns a new LocalBinder wrapping this instance on each bind.
        return new LocalBinder<TasksManagerService>(this);
    }

    /**
     * Automatically stop the Service when all tasks are completed.
     */
    SimpleEvent allTaskCompleteListener = new SimpleEvent() {

        @Override
        public void performed(Object sender) {
            // Removes the foreground notification before stopping, so it does not outlive the
            // service.
            stopForeground(true);
            TasksManagerService.this.stopSelf();
        }
    };

    private TasksManager _tasksManager;

    /**
     * Constructor
     */
    public TasksManagerService() {
        super();
        // The manager belongs to this instance and, unlike the static view settings, is lost when
        // the service is destroyed.
        _tasksManager = new TasksManager();
        _tasksManager.addWeakAllTasksCompletedListener(allTaskCompleteListener);
    }

    /**
     * Add a Task in the list, put it into foreground and launch the
     * notification.<br/>
     * <br/>
     * Provides the necessary values for the notification.
     * 
     * @param &lt;Result&gt; type of result
     * @param task
     *            Task to be added
     */
    public <Result> void post(Task<?, ?, Result> task) {
        if (_view != null) {
            // Reports zero progress with a null GlobalProgress before the task is queued; the
            // default notification view drops it if its 500 ms throttle has not passed.
            _view.setProgress(task, 0, 0, 0, null);
        }
        if (_notification != null) {
            // A custom notification takes precedence over the view's; each is shown under its own
            // id.
            startForeground(_notifId, _notification);
        } else if (_view != null) {
            startForeground(_view.getId(), _view.getNotification());
        }
        // The task reaches the manager only after startForeground has been called.
        _tasksManager.post(task);
    }

    public void addWeakChangeEventListener(GenericEvent2<ChangeType, Task<?, ?, ?>> event) {
        _tasksManager.addWeakChangeEventListener(event);
    }

    public void addWeakAllTasksCompletedListener(SimpleEvent event) {
        _tasksManager.addWeakAllTasksCompletedListener(event);
    }

    public void remove(Task<?, ?, ?> task) {
        _tasksManager.remove(task);
    }

    public Iterator<Task<?, ?, ?>> iterator() {
        return _tasksManager.iterator();
    }

    public abstract class NotificationFactory {
        public abstract ITaskView<Integer> getNotification(Task<?, ?, ?> task);
    }

    public Task<?, ?, ?> find(Long taskId) {
        return _tasksManager.find(taskId);
    }

    /**
     * Set the View of the Service.
     * 
     * @param view
     *            Implementation of ITasksManagerView
     */
    public static void setView(ITasksManagerView view) {
        TasksManagerService._view = view;
        // Clearing the custom notification makes post and onCreate use this view instead.
        TasksManagerService._notification = null;
    }

    /**
     * Set the View of the Service with a notifId and a notification.
     * 
     * @param notifId
     *            Id of the notification
     * @param notification
     *            Object Notification
     */
    public static void setView(int notifId, Notification notification) {
        // _view is left as it is, so post still sends progress to it while the custom notification
        // is shown in the foreground.
        TasksManagerService._notification = notification;
        TasksManagerService._notifId = notifId;
    }

    public static void setTaskViewFactory(TaskViewFactory taskViewFactory) {
        _taskViewFactory = taskViewFactory;
    }

    public void putFirst(Task<?, ?, ?> task) {
        this._tasksManager.putFirst(task);
    }

    public void stop() {
        // Cancels every task before leaving the foreground and stopping; onDestroy then clears the
        // instance.
        this._tasksManager.cancelAllTask();
        stopForeground(true);
        stopSelf();
    }

    public void stop(boolean disableNotification) {
        // Disabling notifications first stops the presenter from creating per-task status views as
        // the cancelled tasks report back.
        if (_presenter != null && disableNotification) {
            this._presenter.disableNotif();
        }
        this._tasksManager.cancelAllTask();
        stopForeground(true);
        stopSelf();
    }

    /**
     * Remove the current notification based on <code>tag</code> parameter
     * @param tag the tag of notification to remove
     */
    public void removeNotif(String tag) {
        // Does nothing when onCreate skipped the presenter because a custom notification was set.
        if (_presenter != null) {
            this._presenter.removeNotif(tag);
        }
    }

    public interface OnStopServiceListener {
        void OnStop();
    }

    public interface OnStartServiceListener {
        void OnStart();
    }

}
