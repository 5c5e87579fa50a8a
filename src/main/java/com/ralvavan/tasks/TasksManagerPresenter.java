package com.ralvavan.tasks;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.BaseAdapter;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.EventArgs2;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.GenericEvent2;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.mvc.IPresenter;

/**
 * Implementation of {@link IPresenter}.<br/>
 *
 * The View is a standard Notification.
 *
 */
public class TasksManagerPresenter implements IPresenter<TasksManager, ITasksManagerView> {

    private TasksManager _taskManager;
    /**
     * Package-visible counters; _nbTasksRunning and _progressing are not updated within this
     * class.
     */
    int _nbTasksRunning = 0;
    int _progressing = 0;
    private ITasksManagerView _view = null;
    private int _nbTasks = 0;
    private int _nbTasksCompleted = 0;
    private boolean _showOnlyRunningTask = true;
    private boolean _notifEnabled = true;
    /**
     * Default factory; setTaskViewFactory ignores null, so a factory is always present.
     */
    private TaskViewFactory _taskViewFactory = new TaskViewFactory() {
        @Override
        public ITaskStatus create(Context context, Task<?, ?, ?> task) {
            return new TaskNotifView(context, task);
        }
    };

    /**
     * {@link GenericEvent} listening for a progression.<br/>
     * Listen for the progression of one {@link SimpleProgress} or one
     * {@link GlobalProgress}<br/>
     * Compute the percentage and send it to the View.
     */
    GenericEvent<GlobalProgress> progressListener = new GenericEvent<GlobalProgress>() {

        @Override
        public void performed(Object sender, EventArgs<GlobalProgress> args) {
            Task<?, ?, ?> task = (Task<?, ?, ?>) sender;
            GlobalProgress globalProgress = args.getValue1();
            // The view receives the head task, not the task that raised the event.
            Task<?, ?, ?> head = task.head();
            if (globalProgress.getProgress() instanceof SimpleProgress) {
                SimpleProgress simpleProgress = ((SimpleProgress)globalProgress.getProgress());
                // Example: size 4, task progress 50, weight 1, 2 parts done: 50*1/4 + 2*(100/4) +
                // 0.5 = 63.  100/size is integer division, so for sizes that do not divide 100 the
                // total falls short of 100.
                int percentage = (int) (simpleProgress.getProgress().intValue() * task.getProgressWeight()
                        / globalProgress.size() + globalProgress.getGlobalProgress() * (100 / globalProgress.size())
                        + 0.5);
                // Progress is not reported before any task was counted by changeEventListener.
                if (_view != null && _nbTasks > 0) {
                    _view.setProgress(head, percentage, _nbTasksCompleted, _nbTasks, globalProgress);
                }
            }
        }
    };

    /**
     * {@link SimpleEvent} used for the completion of one Task.<br/>
     * Increment the number of completed Tasks, reset the counters when no Task remains.
     */
    SimpleEvent allTasksCompletedListener = new SimpleEvent() {

        @Override
        public void performed(Object sender) {
            if (sender != null) {
                Task<?, ?, ?> task = (Task<?, ?, ?>) sender;
                // Size is read before counting the completion; when the manager's list is empty
                // both counters return to zero for the next batch.
                int size = _taskManager.getTasks().size();
                _nbTasksCompleted++;
                if (size == 0) {
                    _nbTasks = 0;
                    _nbTasksCompleted = 0;
                }

                if (_taskViewFactory != null && _notifEnabled) {
                    // The completed status is reported for the head task.
                    ITaskStatus view = _taskViewFactory.create(_context, task.head());
                    if (view != null) {
                        view.setStatus(ITaskView.TaskStatus.COMPLETED);
                    }
                }
            }
        }

    };

    /**
     * {@link SimpleEvent} used for the cancellation of one Task.<br/>
     * Decrement the number of Task by one.
     */
    SimpleEvent cancelListener = new SimpleEvent() {

        @Override
        public void performed(Object sender) {
            Task<?, ?, ?> task = (Task<?, ?, ?>) sender;
            // Cancelled and failed tasks reduce the total rather than raising the completed count.
            _nbTasks--;
            if (_taskViewFactory != null && _notifEnabled) {
                ITaskStatus view = _taskViewFactory.create(_context, task);
                if (view != null) {
                    view.setStatus(ITaskView.TaskStatus.CANCELLED);
                }
            }
        }
    };

    /**
     * {@link GenericEvent} used for the failure of one Task.<br/>
     * Decrement the number of Task by one.<br/>
     * <br/>
     * Send a String in relation with the {@link Exception} to the View.
     */
    GenericEvent<Exception> exceptionListener = new GenericEvent<Exception>() {

        @Override
        public void performed(Object sender, EventArgs<Exception> args) {
          	Task<?, ?, ?> task = (Task<?, ?, ?>) sender;
            _nbTasks--;
            // With no view set, neither the error message nor the FAILED status is passed on.
            if (_view != null) {
                _view.setErrorMessage(args.getValue1().getMessage());
                if (_taskViewFactory != null && _notifEnabled) {
                    ITaskStatus view = _taskViewFactory.create(_context, task);
                    if (view != null) {
                        view.setStatus(ITaskView.TaskStatus.FAILED);
                        view.setErrorMessage(args.getValue1().getMessage());
                    }
                }
            }
        }
    };

    /**
     * {@link GenericEvent2} used when a Task is added to the list.<br/>
     * Attach the other {@link GenericEvent} to the Task.<br/>
     * Increment the number of Task if ADDED.
     */
    GenericEvent2<ChangeType, Task<?, ?, ?>> changeEventListener = new GenericEvent2<ChangeType, Task<?, ?, ?>>() {

        @Override
        public void performed(Object sender, EventArgs2<ChangeType, Task<?, ?, ?>> args) {
            Task<?, ?, ?> task = args.getValue2();
            if (args.getValue1() == ChangeType.ADDED) {
                // Listeners are registered weakly, so they work only while this presenter stays
                // reachable; only ADDED changes are counted.
                task.<GlobalProgress> addWeakGlobalProgressListener(progressListener);
                task.addWeakCancelListener(cancelListener);
                task.addWeakExceptionListener(exceptionListener);
                task.addWeakAllTasksCompleteListener(allTasksCompletedListener);
                _nbTasks++;
            }
        }
    };
    private Context _context;

    /**
     * Constructor
     */
    public TasksManagerPresenter() {
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param manager {@link TasksManager}
     * @param view Implementation of a View
     */
    public TasksManagerPresenter(Context context, TasksManager manager, ITasksManagerView view) {
        // setModel dereferences the manager, so a null manager throws here.
        this.setModel(manager);
        this.setView(view);
        // The context is assigned after setModel and setView, so it is still null while they run.
        this._context = context.getApplicationContext();
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
    }

    /**
     * A null argument keeps the current factory.
     */
    public void setTaskViewFactory(TaskViewFactory taskViewFactory) {
        if (taskViewFactory != null) {
            this._taskViewFactory = taskViewFactory;
        }
    }

    @Override
    public TasksManager getModel() {
        return _taskManager;
    }

    @Override
    public ITasksManagerView getView() {
        return _view;
    }

    @Override
    public void setModel(TasksManager model) {
        _taskManager = model;
        _taskManager.<ChangeType, Task<?, ?, ?>> addWeakChangeEventListener(changeEventListener);
    }

    @Override
    public void setView(ITasksManagerView view) {
        _view = view;
    }

    public void enableNotif() {
        _notifEnabled = true;
    }

    public void disableNotif() {
        _notifEnabled = false;
    }

  /**
   * Remove the current notification based on <code>tag</code> parameter
   * @param tag the tag to remove.
   */
  public void removeNotif(String tag) {
    NotificationManager notificationManager = (NotificationManager) _context
      .getSystemService(Context.NOTIFICATION_SERVICE);
    //The id is hardcoded to 0 for notification
    notificationManager.cancel(tag, 0);
  }

}
