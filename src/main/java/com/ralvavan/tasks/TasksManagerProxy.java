/*
 * Gives callers one entry point to the task service whether or not it is running. Calls that need
 * a live service forward to TasksManagerService.getInstance(); otherwise they do nothing or return
 * an empty result. postSerial is different: it queues its task and starts the service. The proxy
 * registers itself as the service's start and stop listener, so when the service's onCreate calls
 * OnStart, the queued requests are replayed in order; if nothing is queued, the service is stopped
 * at once. View settings are stored statically on the service and take effect when it is created
 * or posts.
 */
package com.ralvavan.tasks;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TasksManagerProxy implements TasksManagerService.OnStartServiceListener,
        TasksManagerService.OnStopServiceListener {

    private static final String TAG = "TaskManagerProxy";

    /**
     * Lazy singleton; only the first caller's context is used, and later contexts are ignored.
     */
    public static TasksManagerProxy getInstance(Context context) {
        if (_instance == null) {
            _instance = new TasksManagerProxy(context);
        }
        return _instance;
    }

    private TasksManagerProxy(Context context) {
        super();
        this._context = context.getApplicationContext();
        // Replaces any listeners set earlier, since the service keeps a single static listener of
        // each kind.
        TasksManagerService.setOnStartServiceListener(this);
        TasksManagerService.setOnStopServiceListener(this);
    }

    private static TasksManagerProxy _instance;

    /**
     * Requests made while no service instance exists, drained by OnStart in insertion order.
     */
    Queue<AsyncRequest> _pendingRequest = new ConcurrentLinkedQueue<AsyncRequest>();
    Context _context;

    public interface OnServiceBoundListener {
        public void onServiceBound(Service service);
    }

    public void putFirst(final Task<?, ?, ?> task) {
        if (TasksManagerService.getInstance() != null) {
            TasksManagerService.getInstance().putFirst(task);
        }
    }

    /**
     * Checks only for a live instance, which the service sets in onCreate; Android creates the
     * service once even if several start requests arrive first.
     */
    public void startService() {
        if (TasksManagerService.getInstance() == null) {
            _context.startService(new Intent(_context, TasksManagerService.class));
        }
    }

    public void postSerial(final Task<?, ?, ?> task) {
        if (TasksManagerService.getInstance() != null) {
            TasksManagerService.getInstance().post(task);
        } else {
            // Queue the request until the service is started
            _pendingRequest.add(new AsyncRequest() {
                @Override
                void process(TasksManagerService tasksManagerService) {
                    tasksManagerService.post(task);
                }

                @Override
                boolean isRemoveAble() {
                    return false;
                }
            });

            // The service's onCreate will call OnStart, which posts this queued task.
            startService();
        }
    }

    public Iterator<Task<?, ?, ?>> getTasks() {
        // Empty iterator when the service is not running.
        Iterator<Task<?, ?, ?>> iterator = Collections.<Task<?, ?, ?>> emptyList().iterator();
        if (TasksManagerService.getInstance() != null) {
            iterator = TasksManagerService.getInstance().iterator();
        }
        return iterator;

    }

    public void find(final Long id, final SearchTaskRequestListener searchTaskRequestListener) {
        Task<?, ?, ?> task = null;
        if (TasksManagerService.getInstance() != null) {
            task = TasksManagerService.getInstance().find(id);
            // The listener is called synchronously, and with null when no service is running.
            searchTaskRequestListener.onTaskRequestReturned(task);
        } else {
            searchTaskRequestListener.onTaskRequestReturned(null);
        }
    }

    public void remove(Task<?, ?, ?> task) {
        if (TasksManagerService.getInstance() != null) {
            TasksManagerService.getInstance().remove(task);
        }
    }

    public void stop() {
        // Clearing the queue first means a service that is still starting finds it empty in
        // OnStart and stops itself.
        _pendingRequest.clear();
        if (TasksManagerService.getInstance() != null) {
            TasksManagerService.getInstance().stop();
        }
    }

    public void stop(boolean disableNotification) {
        _pendingRequest.clear();
        if (TasksManagerService.getInstance() != null) {
            TasksManagerService.getInstance().stop(disableNotification);
        }
    }

    public void setNotifView(ITasksManagerView taskView) {
        TasksManagerService.setView(taskView);
    }

    public void setNotifView(int notificationId, Notification notification) {
        TasksManagerService.setView(notificationId, notification);
    }

    public void setTaskViewFactory(TaskViewFactory taskViewFactory) {
        TasksManagerService.setTaskViewFactory(taskViewFactory);
    }

    @Override
    public void OnStop() {

    }

    @Override
    public void OnStart() {
        if (TasksManagerService.getInstance() != null) {
            // A service created with no queued work, for example through onBind, is stopped right
            // away.
            if (_pendingRequest.size() == 0) {
                TasksManagerService.getInstance().stop();
            } else {
                while (_pendingRequest.peek() != null) {
                    AsyncRequest asyncRequest = _pendingRequest.poll();
                    asyncRequest.process(TasksManagerService.getInstance());
                }
            }
        }
    }

    abstract class AsyncRequest {
        abstract void process(TasksManagerService tasksManagerService);

        abstract boolean isRemoveAble();
    }

    public interface SearchTaskRequestListener {
        void onTaskRequestReturned(Task<?, ?, ?> task);
    }

    public interface AllTasksRequestListener {
        void onAllTasksRequestReturned(Iterator<Task<?, ?, ?>> iterator);
    }

}
