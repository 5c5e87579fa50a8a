package com.ralvavan.tasks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.FireListener;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.events.WeakEvent;
import com.ralvavan.events.WeakEventUtils;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.EventListenerList;
import com.ralvavan.utils.SafeHandler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Task<Params, Progress, Result> {
	/**
	 * The {@link AsyncTask} object executed by this {@link Task} object
	 */
	private MyAsyncTask _asyncTask = new MyAsyncTask();

	/**
	 * The object supplied to {@link Task#process(Object)} method
	 */
	private Params _params;

	/**
	 * the last Progress object passed to {@link MyAsyncTask#onProgress(Object...)} method
	 */
	private Progress _currentProgress;

	private Object _tag = null;

	/**
	 * An object used to compute the progression of all the linked tasks
	 */
	private GlobalProgress _globalProgress;

	/**
	 * The unique id of the {@link Task} object
	 */
	protected Long _id = Task.ID.incrementAndGet();

	/**
	 * The result of the {@link Task} object execution
	 */
	protected Result _result;

	/**
	 * True if the {@link Task} object has been executed and failed.
	 */
	protected AtomicBoolean _taskFailed = new AtomicBoolean(false);

	/**
	 * True if the {@link Task} object has finished its execution.
	 */
	protected AtomicBoolean _taskFinished = new AtomicBoolean(false);

	/**
	 * True if the {@link Task} object has been created with an indeterminate progress
	 */
	public boolean _isIndeterminateProgress = false;

	/**
	 * A list of listener which will process an {@link EventArgs} when the {@link Task#onPreExecute} is
	 * performed
	 */
	private EventListenerList _startEventListeners = new EventListenerList();

	/**
	 * A list of listener which will process an {@link EventArgs} when the {@link Task#onCancelled()} is
	 * performed
	 */
	private EventListenerList _cancelEventListeners = new EventListenerList();

	/**
	 * A list of listener which will process an {@link EventArgs} when the
	 * {@link Task#onProgressUpdate(Object...)} is performed
	 */
	private EventListenerList _progressEventListeners = new EventListenerList();

	/**
	 * A list of listener which will process an {@link EventArgs} when the
	 * {@link Task#onProgressUpdate(Object...)} is performed is performed using a
	 * GlobalProgress object
	 */
	private EventListenerList _globalProgressEventListeners = new EventListenerList();

	/**
	 * A list of listener which will process an {@link EventArgs} when the {@link Task#onPostExecute(Object)}
	 * is performed
	 */
	private EventListenerList _globalCompleteEventListeners = new EventListenerList();

	/**
	 * A list of listener which will process an {@link EventArgs} when the {@link Task#onPostExecute(Object)}
	 * is performed, using a weak reference
	 */
	private EventListenerList _completeWeakEventListeners = new EventListenerList();

	/**
	 * A list of listener which will be notified when all the linked tasks are completed, using a weak
	 * reference
	 */
	private EventListenerList _linkedTasksCompleteWeakEventListeners = new EventListenerList();

	/**
	 * A list of listener which will be notified when the processing of the linked tasks is paused, using a
	 * weak reference
	 */
	private EventListenerList _linkedTasksPausedWeakEventListeners = new EventListenerList();

	/**
	 * List of event in weak reference
	 */
	private EventListenerList _suspendEventListeners = new EventListenerList();

	/**
	 * A list of listener which will process an {@link EventArgs} when the {@link Task#process(Object)}
	 * method throws an exception
	 */
	private EventListenerList _exceptionEventListeners = new EventListenerList();

	/**
	 * Main thread handler
	 */
	private static final Handler _handler = SafeHandler.getInstance().createHandler();

	/**
	 * A static listener which will perform a SimpleEvent
	 */
	private static FireListener<SimpleEvent, Object> fireSimpleListener = new FireListener<SimpleEvent, Object>() {
		// Shared by all tasks, since a SimpleEvent carries no payload.
		@Override
		public final void process(Object sender, final SimpleEvent event, final Object arg) {
			event.performed(sender);
		}
	};

	private static final int CORE_POOL_SIZE = 5;
	private static final int MAXIMUM_POOL_SIZE = 128;
	private static final int KEEP_ALIVE = 1;

	private static ThreadFactory sThreadFactory;
	private static BlockingQueue<Runnable> sPoolWorkQueue;

	/**
	 * An {@link Executor} that can be used to execute tasks in parallel.
	 */
	private static ThreadPoolExecutor _poolExecutor;

	/**
	 * Default {@link Executor} used to execute tasks parallel (only used when using API >= 11)
	 */
	private ThreadPoolExecutor _defaultExecutor;

	/**
	 * The {@link Task} object linked to the current {@link Task} object
	 */
	private Task<Result, ?, ?> _linkedTask;

	/**
	 * The root {@link Task} object
	 */
	private Task<?, ?, ?> _rootTask;

	/**
	 * Position of the {@link Task} object in the linked tasks series.<br/>
	 * 1 if first task, 2 if second, etc.
	 */
	private int _taskPosition;

	/**
	 * True if the next {@link Task} object is paused
	 */
	private boolean _nextTaskPaused;

	/**
	 * The {@link Task} object that is currently executing
	 */
	private Task<?, ?, ?> _playBackHead;

	/**
	 * A thread counter
	 */
	private final AtomicInteger mCount = new AtomicInteger(1);

	/**
	 * A static long used to index tasks
	 */
	protected static AtomicLong ID = new AtomicLong(-1);

	/**
	 * Weight of the associated task.
	 */
	private double _progressWeight = 1;

	/**
	 * True if the tasks linked to this object are executed as a group.
	 */
	private boolean _groupExecution = false;

	/**
	 * Generic listener for {@link GenericEvent} event.<br/>
	 * When process is called, create an {@link EventArgs} of type Progress and call performed of the given
	 * {@link GenericEvent} object.
	 */
	private FireListener<GenericEvent<Progress>, Progress> fireGenericProgressListener = new FireListener<GenericEvent<Progress>, Progress>() {

		@Override
		public void process(Object sender, final GenericEvent<Progress> event, Progress arg) {
			event.performed(sender, new EventArgs<Progress>(arg));
		}
	};

	/**
	 * Generic listener for {@link GenericEvent} event.<br/>
	 * When process is called, create an {@link EventArgs} of type GlobalProgress and call performed of the
	 * given {@link GenericEvent} object.
	 */
	private FireListener<GenericEvent<GlobalProgress>, GlobalProgress> fireGenericGlobalProgressListener = new FireListener<GenericEvent<GlobalProgress>, GlobalProgress>() {

		@Override
		public void process(Object sender, final GenericEvent<GlobalProgress> event, GlobalProgress arg) {
			event.performed(sender, new EventArgs<GlobalProgress>(arg));
		}
	};

	private FireListener<GenericEvent<Result>, Result> fireGenericResultListener = new FireGeneric<Result>();
	private FireListener<GenericEvent<Exception>, Exception> fireGenericExceptionListener = new FireGeneric<Exception>();

	/**
	 * Listener for the GenericEvent<Exception> in order to pass the exception event to this {@link Task} object
	 * root task.
	 */
	GenericEvent<Exception> exceptionListener = new GenericEvent<Exception>() {
		@Override
		public void performed(Object sender, EventArgs<Exception> arg) {
			fireWeakExceptionEvent(sender, arg.getValue1());
		}
	};

	/**
	 * Listener for the SimpleEvent of the {@link Task#onCancelled()} method in order to pass the cancel event
	 * to this {@link Task} object root task.
	 */
	SimpleEvent cancelListener = new SimpleEvent() {
		@Override
		public void performed(Object sender) {
			fireCancelledEvent(sender);
		}
	};

	/**
	 * Listener for the SimpleEvent of the {@link Task#onPostExecute(Object)} method in order to pass the
	 * complete event to this {@link Task} object root task.
	 */
	SimpleEvent linkedTasksCompleteListener = new SimpleEvent() {
		@Override
		public void performed(Object sender) {
			fireWeakLinkedTasksCompletedEvent(sender);
		}
	};

	/**
	 * Registered on the root by computeLink. It relays the root's paused event to listeners of
	 * this task.
	 */
	SimpleEvent linkedTasksPausedListener = new SimpleEvent() {
		@Override
		public void performed(Object sender) {
			fireWeakLinkedTasksPausedEvent(sender);
		}
	};

	/**
	 * Listener for the GenericEvent of the {@link Task#onProgressUpdate(Object...)} method in order to pass the
	 * progress event to this {@link Task} object root task.
	 */
	GenericEvent<GlobalProgress> globalProgressListener = new GenericEvent<GlobalProgress>() {
		@Override
		public void performed(Object sender, EventArgs<GlobalProgress> arg) {
			fireGlobalProgressEvent(sender);
		}
	};

	/**
	 * Listener for the SimpleEvent of the {@link Task#onPostExecute(Object)} method in order to pass the
	 * complete event to this {@link Task} object root task.
	 */
	SimpleEvent globalCompleteListener = new SimpleEvent() {
		@Override
		public void performed(Object sender) {
			fireGlobalCompleteEvent(sender);
		}
	};

	/**
	 * Base constructor, must be called in overriding constructors.
	 **/
	public Task() {
		_rootTask = this;
		_taskPosition = 1;
		_globalProgress = new GlobalProgress();
	}

	public Task(Params params) {
		_params = params;
		_rootTask = this;
		_taskPosition = 1;
		_globalProgress = new GlobalProgress();
	}

	/**
	 * Both flags are accepted but not read. This constructor behaves like the no-argument one.
	 */
	public Task(boolean executeOnUIThread, boolean sendResultOnUIThread) {
		_rootTask = this;
		_taskPosition = 1;
		_globalProgress = new GlobalProgress();
	}

	/**
	 * Get the object of type {@link #Params} that is used in the {@link #process(Object)} method.
	 * 
	 * @return the object of type {@link #Params} that is used in the {@link #process(Object)} method
	 */
	public Params getParams() {
		return _params;
	}

	/**
	 * The unique id of the {@link Task} object
	 * 
	 * @return the unique id of the {@link Task} object
	 */
	public Long getId() {
		return _id;
	}

	/**
	 * Set an object to this {@link Task} object
	 * 
	 * @param tag
	 *            the tag object to set to this {@link Task} object
	 */
	public void setTag(Object tag) {
		_tag = tag;
	}

	/**
	 * Get the current tag object from this {@link Task} object
	 * 
	 * @return the current tag object from this {@link Task} object
	 */
	public Object getTag() {
		return _tag;
	}

	/**
	 * Check if this {@link Task} object have been created with an indeterminate progress
	 * 
	 * @return true if the progress is indeterminate
	 */
	public boolean isIndeterminateProgress() {
		return _isIndeterminateProgress;
	}

	/**
	 * Add a weak listener for {@link #_exceptionEventListeners}<br/>
	 * The GenericEvent will be fired in {@link #fireWeakExceptionEvent}.
	 * 
	 * @param genericEvent
	 *            the listener to add
	 */
	public void addWeakExceptionListener(GenericEvent<Exception> genericEvent) {
		_exceptionEventListeners.add(WeakEvent.class, new WeakEvent<>(genericEvent));
	}

	/**
	 * Remove a weak listener to {@link #_exceptionEventListeners}.
	 * 
	 * @param genericEvent
	 *            the listener to remove
	 */
	public void removeWeakExceptionListener(GenericEvent<Exception> genericEvent) {
		WeakEventUtils.removeWeakEvent(_exceptionEventListeners, genericEvent);
	}

	/**
	 * Add a weak listener for {@link #_startEventListeners}.<br/>
	 * The SimpleEvent will be fired in {@link #onPreExecute}.
	 * 
	 * @param simpleEvent
	 *            the listener to add
	 */
	public void addWeakStartListener(SimpleEvent simpleEvent) {
		_startEventListeners.add(WeakEvent.class, new WeakEvent<SimpleEvent>(simpleEvent));
	}

	/**
	 * Remove a weak listener to {@link #_startEventListeners}.
	 * 
	 * @param simpleEvent
	 *            the listener to remove
	 */
	public void removeWeakStartListener(SimpleEvent simpleEvent) {
		WeakEventUtils.removeWeakEvent(_startEventListeners, simpleEvent);
	}

	/**
	 * Add a weak listener for {@link #_cancelEventListeners}.<br/>
	 * The SimpleEvent will be fired in {@link #onCancelled()}
	 * 
	 * @param simpleEvent
	 *            the listener to add
	 */
	public void addWeakCancelListener(SimpleEvent simpleEvent) {
		_cancelEventListeners.add(WeakEvent.class, new WeakEvent<SimpleEvent>(simpleEvent));
	}

	/**
	 * Remove a weak listener to {@link #_cancelEventListeners}.
	 * 
	 * @param simpleEvent
	 *            the listener to remove
	 */
	public void removeWeakCancelListener(SimpleEvent simpleEvent) {
		WeakEventUtils.removeWeakEvent(_cancelEventListeners, simpleEvent);
	}

	/**
	 * Add a weak listener for {@link #_linkedTasksCompleteWeakEventListeners}.<br/>
	 * The SimpleEvent will be fired in {@link #onPostExecute(Object)}
	 * 
	 * @param simpleEvent
	 *            the listener to add
	 */
	public void addWeakAllTasksCompleteListener(SimpleEvent simpleEvent) {
		_linkedTasksCompleteWeakEventListeners.add(WeakEvent.class, WeakEventUtils.create(simpleEvent));
	}

	/**
	 * Remove a weak listener to {@link #_linkedTasksCompleteWeakEventListeners}.
	 * 
	 * @param simpleEvent
	 *            the listener to remove
	 */
	public void removeWeakAllTasksCompleteListener(SimpleEvent simpleEvent) {
		WeakEventUtils.removeWeakEvent(_linkedTasksCompleteWeakEventListeners, simpleEvent);
	}

	/**
	 * Add a weak listener for {@link #_linkedTasksPausedWeakEventListeners}.<br/>
	 * The SimpleEvent will be fired in {@link #onPostExecute(Object)}
	 * 
	 * @param simpleEvent
	 *            the listener to add
	 */
	public void addWeakLinkedTasksPausedListener(SimpleEvent simpleEvent) {
		_linkedTasksPausedWeakEventListeners.add(WeakEvent.class, WeakEventUtils.create(simpleEvent));
	}

	/**
	 * Remove a weak listener to {@link #_linkedTasksPausedWeakEventListeners}.
	 * 
	 * @param simpleEvent
	 *            the listener to remove
	 */
	public void removeWeakLinkedTasksPausedListener(SimpleEvent simpleEvent) {
		WeakEventUtils.removeWeakEvent(_linkedTasksPausedWeakEventListeners, simpleEvent);
	}

	/**
	 * Add a weak listener for {@link #_completeWeakEventListeners}.<br/>
	 * The GenericEvent will be fired in {@link #onPostExecute(Object)}
	 * 
	 * @param genericEvent
	 *            the listener to add
	 */
	public void addWeakCompleteListener(GenericEvent<Result> genericEvent) {
		_completeWeakEventListeners.add(WeakEvent.class, WeakEventUtils.create(genericEvent));
	}

	/**
	 * Remove a weak listener to {@link #_completeWeakEventListeners}.
	 * 
	 * @param genericEvent
	 *            the listener to remove
	 */
	public void removeWeakCompleteListener(GenericEvent<Result> genericEvent) {
		WeakEventUtils.removeWeakEvent(_completeWeakEventListeners, genericEvent);
	}

	/**
	 * Add a weak listener for {@link #_progressEventListeners}.<br/>
	 * The GenericEvent will be fired in {@link #onProgressUpdate(Object...)}
	 * 
	 * @param genericEvent
	 *            the listener to add
	 */
	public void addWeakProgressListener(GenericEvent<Progress> genericEvent) {
		_progressEventListeners.add(WeakEvent.class, WeakEventUtils.create(genericEvent));
	}

	/**
	 * Remove a weak listener to {@link #_progressEventListeners}.
	 * 
	 * @param genericEvent
	 *            the listener to remove
	 */
	public void removeWeakProgressListener(GenericEvent<Progress> genericEvent) {
		WeakEventUtils.removeWeakEvent(_progressEventListeners, genericEvent);
	}

	/**
	 * Add a weak listener for {@link #_globalProgressEventListeners}.<br/>
	 * The GenericEvent will be fired in {@link #onProgressUpdate(Object...)}
	 * 
	 * @param genericEvent
	 *            the listener to add
	 */
	public void addWeakGlobalProgressListener(GenericEvent<GlobalProgress> genericEvent) {
		_globalProgressEventListeners.add(WeakEvent.class, WeakEventUtils.create(genericEvent));
	}

	public void removeWeakGlobalProgressListener(GenericEvent<GlobalProgress> genericEvent) {
		WeakEventUtils.removeWeakEvent(_globalProgressEventListeners, genericEvent);
	}

	/**
	 * Add a weak listener for {@link #_globalCompleteEventListeners}.<br/>
	 * The SimpleEvent will be fired in {@link #onPostExecute(Object)}
	 * 
	 * @param simpleEvent
	 *            the listener to add
	 */
	public void addWeakGlobalCompleteListener(SimpleEvent simpleEvent) {
		_globalCompleteEventListeners.add(WeakEvent.class, WeakEventUtils.create(simpleEvent));
	}

	public void removeWeakGlobalCompleteListener(SimpleEvent simpleEvent) {
		WeakEventUtils.removeWeakEvent(_globalCompleteEventListeners, simpleEvent);
	}

	/**
	 * Add a weak listener for {@link #_suspendEventListeners}.
	 * 
	 * @param genericEvent
	 *            the listener to add
	 */
	public void addWeakSuspendListener(GenericEvent<Progress> genericEvent) {
		_suspendEventListeners.add(WeakEvent.class, WeakEventUtils.create(genericEvent));
	}

	/**
	 * Remove a weak listener to {@link #_suspendEventListeners}.
	 * 
	 * @param genericEvent
	 *            the listener to remove
	 */
	public void removeWeakSuspendListener(GenericEvent<Progress> genericEvent) {
		WeakEventUtils.removeWeakEvent(_suspendEventListeners, genericEvent);
	}

	/**
	 * Fire the listeners of the {@link #_startEventListeners} list
	 * 
	 * @param sender
	 *            the original sender
	 */
	private void fireStartedEvent(Object sender) {
		WeakEventUtils.fireWeakEvent(sender, _startEventListeners, fireSimpleListener);
	}

	/**
	 * Fire the listeners of the {@link #_cancelEventListeners} list
	 * 
	 * @param sender
	 *            the original sender
	 */
	private void fireCancelledEvent(Object sender) {
		WeakEventUtils.fireWeakEvent(sender, _cancelEventListeners, fireSimpleListener);
	}

	/**
	 * Fire the listeners of the {@link #_progressEventListeners} list with the given value
	 * 
	 * @param sender
	 *            the original sender
	 * @param value
	 *            the value of the event args
	 */
	private void fireProgressEvent(Object sender, Progress value) {
		WeakEventUtils.fireWeakEvent(sender, _progressEventListeners, fireGenericProgressListener, value);
	}

	/**
	 * Fire the listeners of the {@link #_globalProgressEventListeners} list with the current
	 * {@link GlobalProgress} object of this {@link Task} object
	 * 
	 * @param sender
	 *            the original sender
	 */
	private void fireGlobalProgressEvent(Object sender) {
		WeakEventUtils.fireWeakEvent(sender, _globalProgressEventListeners, fireGenericGlobalProgressListener,
				_globalProgress);
	}

	/**
	 * Fire the listeners of the {@link #_globalCompleteEventListeners} list
	 * 
	 * @param sender
	 *            the original sender
	 */
	private void fireGlobalCompleteEvent(Object sender) {
		WeakEventUtils.fireWeakEvent(sender, _globalCompleteEventListeners, fireSimpleListener);
	}

	/**
	 * Fire the listeners of the {@link #_linkedTasksCompleteWeakEventListeners} list
	 * 
	 * @param sender
	 *            the original sender
	 */
	private void fireWeakLinkedTasksCompletedEvent(Object sender) {
		WeakEventUtils.fireWeakEvent(sender, _linkedTasksCompleteWeakEventListeners, fireSimpleListener);
	}

	private void fireWeakLinkedTasksPausedEvent(Object sender) {
		WeakEventUtils.fireWeakEvent(sender, _linkedTasksPausedWeakEventListeners, fireSimpleListener);
	}

	/**
	 * Fire the listeners of the {@link #_completeWeakEventListeners} list with the specified result.
	 * 
	 * @param sender
	 *            the original sender
	 * @param result
	 *            the result of the task
	 */
	private void fireWeakCompletedEvent(Object sender, Result result) {
		WeakEventUtils.fireWeakEvent(sender, _completeWeakEventListeners, fireGenericResultListener, result);
	}

	/**
	 * Fire the listeners of the {@link #_exceptionEventListeners} list with the given result.
	 * 
	 * @param sender
	 *            the original sender
	 * @param exception
	 *            the exception thrown by the process method
	 */
	private void fireWeakExceptionEvent(Object sender, Exception exception) {
		WeakEventUtils.fireWeakEvent(sender, _exceptionEventListeners, fireGenericExceptionListener, exception);
	}

	/**
	 * Will be perform when suspending the task
	 * 
	 * @param args
	 *            the progress values of the suspended task
	 */
	protected void onSuspended(Progress... args) {

	}

	/**
	 * Compute this {@link Task} object root {@link Task} object, and all the {@link GlobalProgress} object
	 */
	private synchronized void computeLink() {
		if (_globalProgress == null)
			_globalProgress = new GlobalProgress();

		// The listeners are removed from the old root before _rootTask is reassigned. Otherwise
		// the old root would keep forwarding cancel, progress, completion and exception events to
		// a task it no longer heads.
		if (_linkedTask != null) {
			// remove old event listeners from old root
			_linkedTask._rootTask.removeWeakAllTasksCompleteListener(_linkedTask.linkedTasksCompleteListener);
			_linkedTask._rootTask.removeWeakCancelListener(_linkedTask.cancelListener);
			_linkedTask._rootTask.removeWeakGlobalProgressListener(_linkedTask.globalProgressListener);
			_linkedTask._rootTask.removeWeakGlobalCompleteListener(_linkedTask.globalCompleteListener);
			_linkedTask._rootTask.removeWeakExceptionListener(_linkedTask.exceptionListener);
			_linkedTask._rootTask.removeWeakLinkedTasksPausedListener(_linkedTask.linkedTasksPausedListener);

			// re-assign new root
			_linkedTask._rootTask = _rootTask;
			// re-assign listener to the new root
			_linkedTask._rootTask.addWeakAllTasksCompleteListener(_linkedTask.linkedTasksCompleteListener);
			_linkedTask._rootTask.addWeakCancelListener(_linkedTask.cancelListener);
			_linkedTask._rootTask.addWeakGlobalProgressListener(_linkedTask.globalProgressListener);
			_linkedTask._rootTask.addWeakGlobalCompleteListener(_linkedTask.globalCompleteListener);
			_linkedTask._rootTask.addWeakExceptionListener(_linkedTask.exceptionListener);
			_linkedTask._rootTask.addWeakLinkedTasksPausedListener(_linkedTask.linkedTasksPausedListener);

			_linkedTask._taskPosition = _taskPosition + 1;
			// All tasks in one chain share a single GlobalProgress instance. Finished counts and
			// weights therefore accumulate across the whole chain.
			_linkedTask._globalProgress = _globalProgress;
			_linkedTask.computeLink();
		} else {
			// Only the last task of the chain reaches this branch. Its position equals the number
			// of tasks in the chain.
			_globalProgress._nbTotalTasks = _taskPosition;
		}
	}

	/**
	 * Link this {@link Task} object to another one <br/>
	 * OR<br/>
	 * If this object has already a linked {@link Task} object, it overrides it.
	 * 
	 * @param linkedTask
	 *            the {@link Task} object to link
	 * @param groupExecution
	 *            true if the linked tasks are executed as a group
	 */
	public synchronized void linkedTo(Task<Result, ?, ?> linkedTask, boolean groupExecution) {
		_groupExecution = groupExecution;
		linkedTo(linkedTask);
	}

	/**
	 * Link this {@link Task} object to another one <br/>
	 * OR<br/>
	 * If this object has already a linked {@link Task} object, it overrides it.
	 * 
	 * @param linkedTask
	 *            the {@link Task} object to link
	 */
	public synchronized void linkedTo(Task<Result, ?, ?> linkedTask) {
		// A previously linked task is detached into its own chain. It becomes its own root at
		// position 1, and computeLink re-roots everything after it.
		if (_linkedTask != null) {
			// remove its event listeners from the old root
			_linkedTask._rootTask.removeWeakAllTasksCompleteListener(_linkedTask.linkedTasksCompleteListener);
			_linkedTask._rootTask.removeWeakCancelListener(_linkedTask.cancelListener);
			_linkedTask._rootTask.removeWeakGlobalProgressListener(_linkedTask.globalProgressListener);
			_linkedTask._rootTask.removeWeakGlobalCompleteListener(_linkedTask.globalCompleteListener);
			_linkedTask._rootTask.removeWeakExceptionListener(_linkedTask.exceptionListener);
			_linkedTask._rootTask.removeWeakLinkedTasksPausedListener(_linkedTask.linkedTasksPausedListener);
			// set previous linked as root
			_linkedTask._rootTask = _linkedTask;
			_linkedTask._taskPosition = 1;
			_linkedTask.computeLink();
		}
		_linkedTask = linkedTask;
		// Passing null only unlinks. The totals of the shared GlobalProgress are left as they
		// were.
		if (_linkedTask != null) {
			computeLink();
		}
	}

	/**
	 * Get the {@link Task} object linked to this {@link Task} object
	 * 
	 * @return the {@link Task} object linked to this {@link Task} object
	 */
	public synchronized Task<Result, ?, ?> getLinkedTask() {
		return _linkedTask;
	}

	/**
	 * Get the root {@link Task} object of this {@link Task} object
	 * 
	 * @return the root {@link Task} object
	 */
	public synchronized Task<?, ?, ?> head() {
		return _rootTask;
	}

	/**
	 * Get the position of this {@link Task} object
	 * 
	 * @return the position of this {@link Task} object
	 */
	public synchronized int getPosition() {
		return _taskPosition;
	}

	/**
	 * Reports 1 when no GlobalProgress exists.
	 */
	public int getLinkedTasksSize() {
		return _globalProgress != null ? _globalProgress._max : 1;
	}

	/**
	 * Get the last {@link Task} object in the chain of linked tasks
	 * 
	 * @return the last {@link Task} object in the chain of linked tasks
	 */
	public synchronized Task<?, ?, ?> tail() {
		return _linkedTask == null ? this : _linkedTask.tail();
	}

	public void execute() {
		execute(_params);
	}

	/**
	 * Get the last Progress object passed through the method
	 * {@link MyAsyncTask#onProgressUpdate(Object...)} or
	 * {@link MyAsyncTask#publishProgress(Object...)}
	 * 
	 * @return the last Progress object passed through the method
	 *         {@link MyAsyncTask#onProgressUpdate(Object...)} or
	 *         {@link MyAsyncTask#publishProgress(Object...)}
	 */
	public Progress getCurrentProgress() {
		return _currentProgress;
	}

	/**
	 * Get the object used to compute the progress of the whole workflow of linked tasks
	 * 
	 * @return the object used to compute the progress of the whole workflow of linked tasks
	 */
	public GlobalProgress getGlobalProgress() {
		return _globalProgress;
	}

	/**
	 * Execute this {@link Task} object
	 * 
	 * @param params
	 *            the parameter passed to {@link #process(Object)}
	 */
	@SuppressLint("NewApi")
	public void execute(Params params) {
		// Only a task that has not finished starts its AsyncTask. A finished task instead forwards
		// execution to the next task in the chain.
		if (!_taskFinished.get()) {
			_taskFinished.set(false);
			// The platform AsyncTask throws IllegalStateException when it is executed while
			// running or after it has finished. That exception is swallowed here, so repeated
			// execute() calls on a running task have no effect.
			try {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					// The pool is resolved lazily, so an executor given through setPoolExecutor
					// before execute() takes precedence over the shared static pool.
					if (_defaultExecutor == null)
						_defaultExecutor = _poolExecutor;
					_asyncTask.executeOnExecutor(_defaultExecutor, params);
				} else {
					_asyncTask.execute(params);
				}
			} catch (IllegalStateException ex) {
			}
		} else {
			// already finished: move on to the next task
			_handler.post(new Runnable() {

				@Override
				public void run() {
					if (_linkedTask != null)
						_linkedTask.execute(_result);
					else if (_globalProgress._nbFinishedTasks < _globalProgress._nbTotalTasks)
						_rootTask.execute();
					else
						_rootTask.fireWeakLinkedTasksCompletedEvent(Task.this);
				}
			});
		}
	}

	/**
	 * Set the pool executor for this {@link Task} object (only on API >= 11)
	 * 
	 * @param executor
	 *            the pool executor for this {@link Task} object (only on API >= 11)
	 */
	public void setPoolExecutor(ThreadPoolExecutor executor) {
		_defaultExecutor = executor;
	}

	/**
	 * Cancel the current {@link Task} object
	 * 
	 * @param interrupt
	 *            true if the executing thread should be interrupted
	 */
	public synchronized void cancel(boolean interrupt) {
		AsyncTask.Status status = _asyncTask.getStatus();
		if (status != AsyncTask.Status.FINISHED) {
			_asyncTask.cancel(interrupt);
		} else if (_linkedTask != null) {
			_linkedTask.cancel(interrupt);
		} else {
			_asyncTask.cancel(interrupt);
		}
	}

	public boolean isCancelled() {
		return _asyncTask.isCancelled();
	}

	/**
	 * Execute {@link #onProgressUpdate(Object...)}
	 * 
	 */
	public void publishProgress(Progress... values) {
		_asyncTask.onProgress(values);
	}

	/**
	 * Update the progress of the current {@link Task} object.<br/>
	 * Fire the progress event of the current {@link Task} object, update the current progress of the
	 * {@link GlobalProgress} object and fire the global progress event of the root {@link Task} object.
	 * 
	 * @param values
	 */
	protected void onProgressUpdate(Progress... values) {
		if (values == null || values.length <= 0) {
			_currentProgress = null;
		} else {
			_currentProgress = values[0];
			fireProgressEvent(this, values[0]);
			if (_globalProgress != null)
				_globalProgress._taskProgress = values[0];

			// Global progress is always fired on the root, whose listeners include every linked
			// task's forwarding listener.
			_rootTask.fireGlobalProgressEvent(this);
		}
	}

	/**
	 * Fire the cancel event of the root fired for this {@link Task} object
	 */
	protected void onCancelled() {
		// From API 11 the platform calls onCancelled only after doInBackground has ended. On older
		// versions this polls every 100 ms until the task has finished, so that the cancel event
		// is not fired while the background work is still running.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			_rootTask.fireCancelledEvent(this);
		} else {
			if (_taskFinished.get() || _asyncTask.getStatus() == AsyncTask.Status.FINISHED) {
				_rootTask.fireCancelledEvent(this);
			} else {
				_handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						onCancelled();
					}
				}, 100);
			}
		}
	}

	/**
	 * Will stop the next {@link Task} object in the current queue of linked tasks to be paused
	 */
	public void pauseProcessing() {
		_rootTask._nextTaskPaused = true;
	}

	/**
	 * Fire the start event of the current {@link Task} object
	 */
	protected void onPreExecute() {
		fireStartedEvent(this);
	}

	/**
	 * Update the {@link GlobalProgress} object, fire the completion events and continue with the next task
	 * 
	 * @param result
	 */
	protected void onPostExecute(Result result) {
		_taskFinished.set(true);
		_rootTask.fireGlobalCompleteEvent(this);
		if (_globalProgress != null) {
			// For example, three tasks of weight 1 give _progress values of 1, 2 and 3 as each
			// finishes, and _nbFinishedTasks counts 1, 2, 3 against _nbTotalTasks.
			_globalProgress._progress += _progressWeight;
			_globalProgress._nbFinishedTasks++;
		}
		_result = result;
		if (!isCancelled() && !_taskFailed.get()) {
			fireWeakCompletedEvent(this, result);
		}

		synchronized (this) {
			// A pause requested through pauseProcessing is consumed here, and only outside group
			// execution. The flag is cleared so that the next execute() runs normally. If this was
			// the last task, completion is reported instead of a pause.
			if (!_groupExecution && _rootTask._nextTaskPaused) {
				if (_linkedTask == null && _globalProgress._nbFinishedTasks == _globalProgress._nbTotalTasks) {
					_rootTask.fireWeakLinkedTasksCompletedEvent(this);
				} else {
					_rootTask._nextTaskPaused = false;
					_rootTask.fireWeakLinkedTasksPausedEvent(this);
				}
			} else {
				if (!isCancelled() && !_taskFailed.get()) {
					// When a different task was set as the play-back head, execution jumps to that
					// task instead of following the linked order.
					if (!_groupExecution && (_rootTask._playBackHead != null && _rootTask._playBackHead != this)) {
						_rootTask._playBackHead.execute();
					} else if (_linkedTask != null) {
						// In group execution, the linked task's execute may change the head. The
						// head saved here is restored afterwards so that the group keeps its own
						// head.
						Task<?, ?, ?> currentPlaybackHead = _rootTask._playBackHead;
						_linkedTask.execute(result);
						if (_groupExecution)
							_rootTask._playBackHead = currentPlaybackHead;
					} else if (_globalProgress._nbFinishedTasks < _globalProgress._nbTotalTasks) {
						_handler.post(new Runnable() {

							@Override
							public void run() {
								_rootTask.execute();
							}
						});
					} else if (_globalProgress._nbFinishedTasks == _globalProgress._nbTotalTasks) {
						_rootTask.fireWeakLinkedTasksCompletedEvent(this);
					} else {
						if (Debug.LOGENABLED) {
							new StringBuilder().append("_nbFinishedTasks (").append(_globalProgress._nbFinishedTasks)
									.append(") > (").append(_globalProgress._nbTotalTasks)
									.append(") _nbTotalTasks");
						}
						// Reaching this branch means the finished count exceeded the total, for
						// example after tasks were relinked while the chain was running. It is
						// reported as an exception on the root.
						_rootTask.fireWeakExceptionEvent(this, new RuntimeException(
								"finished tasks can't be greater than total tasks"));
					}
				}
			}
		}
	}

	/**
	 * Get the status of the underlying {@link MyAsyncTask} object
	 * 
	 * @return the status of the underlying {@link MyAsyncTask} object
	 */
	public AsyncTask.Status getStatus() {
		return _asyncTask.getStatus();
	}

	/**
	 * Terminate this {@link Task} object and clear all the listeners
	 */
	protected synchronized void terminate() {
		WeakEventUtils.clearWeakEvents(_exceptionEventListeners);
		WeakEventUtils.clearWeakEvents(_cancelEventListeners);
		WeakEventUtils.clearWeakEvents(_startEventListeners);
		WeakEventUtils.clearWeakEvents(_progressEventListeners);
		WeakEventUtils.clearWeakEvents(_globalProgressEventListeners);
		WeakEventUtils.clearWeakEvents(_linkedTasksCompleteWeakEventListeners);
		WeakEventUtils.clearWeakEvents(_linkedTasksPausedWeakEventListeners);
		WeakEventUtils.clearWeakEvents(_completeWeakEventListeners);
		// All listener lists are cleared before cancelling, so a cancel event triggered by this
		// call reaches no listeners. _globalCompleteEventListeners and _suspendEventListeners are
		// not cleared.
		cancel(true);
	}

	/**
	 * Set the {@link Task} object that is currently executing
	 * 
	 * @param playbackHead
	 *            the {@link Task} object that is currently executing
	 */
	public synchronized void setPlayBackHead(Task<?, ?, ?> playbackHead) {
		// The head is always stored on the root, because onPostExecute reads it only from there.
		_rootTask._playBackHead = playbackHead;
	}

	/**
	 * Get the weight of the current {@link Task} object
	 * 
	 * @return the weight of the current {@link Task} object
	 */
	public double getProgressWeight() {
		return _progressWeight;
	}

	/**
	 * Set the weight of the current {@link Task} object.<br/>
	 * Note: this method has also to be called usually on all linked tasks
	 * 
	 * @param progressWeight
	 *            the weight of the current {@link Task} object
	 */
	public void setProgressWeight(double progressWeight) {
		_progressWeight = progressWeight;
	}

	/**
	 * Implement by the overriding class to process and return a result.
	 * <p>
	 * This method is for subclasses to override. This method is invoked on the background thread.
	 * </p>
	 * 
	 * @param params
	 *            the parameter of the current {@link Task} object
	 * @return the result of the current {@link Task} object
	 * @throws Exception
	 *             if the processing fails
	 */
	protected abstract Result process(Params params) throws Exception;

	/**
	 * Calls {@link GenericEvent#performed(Object, EventArgs)} method with the given args
	 */
	private class FireGeneric<R> implements FireListener<GenericEvent<R>, R> {

		@Override
		public void process(Object sender, final GenericEvent<R> genericEvent, R arg) {
			genericEvent.performed(sender, new EventArgs<R>(arg));
		}
	}

	/**
	 * Wraps the platform AsyncTask so its lifecycle callbacks reach the outer Task. Each Task owns
	 * exactly one instance, so a Task object can run its own background work only once.
	 */
	private class MyAsyncTask extends AsyncTask<Params, Progress, Result> {
		{
			// This initializer runs for every new Task, because each Task creates a MyAsyncTask.
			// Only the first run creates the static thread factory, queue and pool. Later runs
			// reuse them.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && _poolExecutor == null) {
				sThreadFactory = new ThreadFactory() {
					private final AtomicInteger mCount = new AtomicInteger(1);

					@Override
					public Thread newThread(Runnable r) {
						return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
					}
				};

				// The queue is bounded at 10. With 5 core threads, the 6th to 15th concurrent
				// submissions wait in the queue. Later ones start extra threads up to 128 in
				// total. Submissions beyond that are rejected by ThreadPoolExecutor.
				sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(10);
				_poolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
						TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
			}
		}

		@Override
		protected void onProgressUpdate(Progress... args) {
			super.onProgressUpdate(args);

			// Progress published after a cancel request is dropped and never reaches the task
			// listeners.
			if (!isCancelled()) {
				Task.this.onProgressUpdate(args);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Task.this.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Task.this.onPreExecute();
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			Task.this.onPostExecute(result);
		}

		/**
		 * Runs on a pool thread. Only params[0] is used, since execute always passes a single
		 * Params value.
		 */
		@Override
		protected final Result doInBackground(Params... params) {
			// The flag is reset on every run, so a failure from an earlier attempt does not block
			// chaining in onPostExecute.
			_taskFailed.set(false);
			Result result = null;
			if (!isCancelled()) {
				try {
					result = process(params[0]);
				} catch (final Exception ex) {
					// On an exception the result stays null and _taskFailed is set. onPostExecute
					// then skips the complete event and does not advance to the next linked task.
					_taskFailed.set(true);
					// Exception listeners are notified on the main thread through the root task,
					// so every task in the chain reports to the root's listeners.
					_handler.post(new Runnable() {
						@Override
						public void run() {
							if (ex != null) {
								_rootTask.fireWeakExceptionEvent(Task.this, ex);
							}
						}
					});
				}
			}

			// This is set on the background thread before onPostExecute runs. A later execute()
			// call therefore takes the "already finished" path even if the completion callbacks
			// have not run yet.
			_taskFinished.set(true);
			return result;
		}

		/**
		 * This exposes the protected publishProgress of AsyncTask, so Task.publishProgress can be
		 * called from process().
		 */
		public void onProgress(Progress... args) {
			super.publishProgress(args);
		}

	}

}
