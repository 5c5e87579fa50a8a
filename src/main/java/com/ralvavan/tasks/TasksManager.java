/*
 * Runs posted tasks one after another. post starts a task when nothing is running and otherwise
 * queues it; the task's completion, cancel and exception events then start the next pending one.
 * Each event is handled for the head of the task's linked chain, so a chain is queued and removed
 * as one entry. _tasks holds every task still known, _pendingTasks the waiting order and
 * _runningTasks the task being executed. List changes are reported through the list-changed event,
 * and the all-completed event fires once _tasks is empty.
 */
package com.ralvavan.tasks;

import android.os.Handler;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.EventArgs2;
import com.ralvavan.events.FireListener;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.GenericEvent2;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.events.WeakEvent;
import com.ralvavan.events.WeakEventUtils;
import com.ralvavan.utils.EventListenerList;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TasksManager {
	/**
	 * Shared adapter that fires a SimpleEvent with only the sender; fireAllTasksCompleted uses it.
	 */
	static private FireListener<SimpleEvent, Object> fireSimpleListener = new FireListener<SimpleEvent, Object>() {
		@Override
		public final void process(Object sender, SimpleEvent event, Object arg) {
			event.performed(sender);
		}
	};
	     
	private ConcurrentLinkedQueue<Task<?, ?, ?>> _tasks = new ConcurrentLinkedQueue<Task<?, ?, ?>>(); 
	/**
	 * Waiting order; executeNextTask always starts the entry at index 0.
	 */
	private List<Task<?, ?, ?>> _pendingTasks = new ArrayList<Task<?, ?, ?>>(); 
	private ConcurrentLinkedQueue<Task<?, ?, ?>> _runningTasks = new ConcurrentLinkedQueue<Task<?, ?, ?>>();

	private EventListenerList _tasksListChangedEventListeners = new EventListenerList();
	private EventListenerList _allTasksCompletedEventListeners = new EventListenerList();
	
	/**
	 * A paused chain goes back into the pending list through executeNextTask(task, true) instead
	 * of being dropped.
	 */
	SimpleEvent linkedTaskPausedListener = new SimpleEvent() {
		@Override
		public void performed(Object sender) {
			Task<?, ?, ?> task = ((Task<?, ?, ?>)sender).head();
			executeNextTask(task, true);
		}
	};
	
	SimpleEvent completeListener = new SimpleEvent() {
		@Override
		public void performed(Object sender) {
			Task<?, ?, ?> task = ((Task<?, ?, ?>)sender).head();
			executeNextTask(task);
			
			removeListeners(task);
		}
	};
	
	
	SimpleEvent cancelledListener = new SimpleEvent() {
		@Override
		public void performed(Object sender) {
			// If the cancelled head is running, its slot is freed for the next task; if it is
			// still waiting, it is only taken out of the lists.
			Task<?, ?, ?> task = ((Task<?, ?, ?>)sender).head();
			
			
			if(_runningTasks.contains(task))
				executeNextTask(task);
			else {
				remove(task);
			}
			
			removeListeners(task);
		}
	};
	GenericEvent<Exception> exceptionListener = new GenericEvent<Exception>() {
		@Override
		public void performed(Object sender, EventArgs<Exception> e) {
			Task<?, ?, ?> task = ((Task<?, ?, ?>)sender).head();
			executeNextTask(task);
			
			removeListeners(task);
		}
	};
	Handler handler =  SafeHandler.getInstance().createHandler();
	
	
	FireListener<GenericEvent2<ChangeType, Task<?, ?, ?>>, EventArgs2<ChangeType, Task<?, ?, ?>>>  fireListChangedListener = new FireListener<GenericEvent2<ChangeType,Task<?,?,?>>, EventArgs2<ChangeType,Task<?,?,?>>>() {
		
		@Override
		public void process(Object sender, GenericEvent2<ChangeType, Task<?, ?, ?>> event, EventArgs2<ChangeType, Task<?, ?, ?>> args) {
			event.performed(sender, args);
		}
	};
	
	private class TaskManagement {
		boolean _parallel = false;
		public TaskManagement() {
			
		}
 	}
	
	
	private void removeListeners(Task<?, ?, ?> task) {
		task.removeWeakAllTasksCompleteListener(completeListener);
		task.removeWeakCancelListener(cancelledListener);
		task.removeWeakExceptionListener(exceptionListener);
		task.removeWeakLinkedTasksPausedListener(linkedTaskPausedListener);
	}

	private void bindListeners(Task<?, ?, ?> task) {
		task.addWeakAllTasksCompleteListener(completeListener);
		task.addWeakCancelListener(cancelledListener);
		task.addWeakExceptionListener(exceptionListener);
		task.addWeakLinkedTasksPausedListener(linkedTaskPausedListener);
	}
	
	public <Result> void post(Task<?, ?, Result> task) {		
		bindListeners(task);
		
		// Change listeners hear ADDED before the task is in _tasks.
		fireListChanged(ChangeType.ADDED, task);
		// The peek and the insert share the lock with executeNextTask, so they cannot interleave
		// with the next pending task being taken.
		synchronized (this) {
			Task<?, ?, ?> runningTask = _runningTasks.peek();
			
			_tasks.add(task);
			
			if (runningTask == null) {
				_runningTasks.add(task);
				task.execute();
			} else {
				_pendingTasks.add(task);
			}
		}
	}
	
	public TasksManager() {
	}
	
	private void fireListChanged(ChangeType type, Task<?, ?, ?> task) {
		EventArgs2<ChangeType, Task<?, ?, ?>> args = new EventArgs2<ChangeType, Task<?,?,?>>(type, task);
		WeakEventUtils.fireWeakEvent(this, _tasksListChangedEventListeners, fireListChangedListener, args);
	}
	
	protected void fireAllTasksCompleted() {
		// Fires only when no task is left, so it can be called after every removal.
		if (_tasks.size() == 0)
			WeakEventUtils.fireWeakEvent(this, _allTasksCompletedEventListeners, fireSimpleListener);
	}

	public void addWeakChangeEventListener(GenericEvent2<ChangeType, Task<?, ?, ?>> listener) {
		_tasksListChangedEventListeners.add(WeakEvent.class, WeakEventUtils.create(listener));
	}

	public void addWeakAllTasksCompletedListener(SimpleEvent listener) {
		_allTasksCompletedEventListeners.add(WeakEvent.class, WeakEventUtils.create(listener));
	}

	/**
	 * Works on the head of the chain, so passing any linked task removes the whole chain's entry.
	 */
	public void remove(Task<?, ?, ?> task) {
		synchronized (this) {
			_tasks.remove(task.head());
			_pendingTasks.remove(task.head());
			_runningTasks.remove(task.head());
		}
		
		fireListChanged(ChangeType.REMOVED, task.head());
		
		fireAllTasksCompleted();
	}
	
	public Iterator<Task<?, ?, ?>> iterator() {
		return _tasks.iterator();
	}

	public ConcurrentLinkedQueue<Task<?, ?, ?>> getTasks() {
		return _tasks;
	}

	/**
	 * Returns the first task, at any depth of any chain, whose id equals taskId. Returns null when
	 * none matches or the queue is empty.
	 */
	public Task<?, ?, ?> find(Long taskId) {

		Iterator<Task<?, ?, ?>> iterator = iterator();

		Task<?, ?, ?> task = null;

		while (iterator.hasNext()) {
			task = iterator.next();
			task = find(task, taskId);
			if (task != null){
				break;
			}
		}

		return task;

	}

	private Task<?, ?, ?> find(Task<?, ?, ?> task, Long taskId) {

		boolean isFound = false;

		// Follows getLinkedTask links from the given task until the id matches or the chain ends.
		// Ids are compared with equals, so a null taskId never matches.
		while (!isFound) {
			if (task.getId().equals(taskId)) {
				isFound = true;
			} else {
				Task<?,?,?> linkedTask = task.getLinkedTask();
				if (linkedTask != null) {
					task = linkedTask;
				} else{
					task = null;
					break;
				}
			}
		}
		return task;
	}


	/**
	 * Moves the chain's head to the front of the pending list and pauses the running task. The
	 * paused event then reinserts that task at index 1, so the moved task runs first and the
	 * paused one right after.
	 */
	public void putFirst(Task<?, ?, ?> task) {
		if (_pendingTasks.contains(task.head())) {
			Task<?, ?, ?> runningTask = _runningTasks.peek();
			runningTask.pauseProcessing();
			_pendingTasks.remove(task.head());
			_pendingTasks.add(0, task.head());
		}
	}

	private void executeNextTask(Task<?, ?, ?> task, boolean isLinkedTaskPaused) {
		synchronized (this) {
			_runningTasks.remove(task);
			// The insert index is min(size, 1). With pending [A, B], paused task P gives [A, P,
			// B], so A starts and P follows. With nothing pending, P lands at index 0 and resumes
			// at once.
			if (isLinkedTaskPaused) {
				_pendingTasks.add(Math.min(_pendingTasks.size(), 1), task);
			}
			
			Task<?, ?, ?> nextTask = null;
			if (_pendingTasks.size() > 0) {
				nextTask = _pendingTasks.remove(0);
			}
			if (nextTask != null) {
				_runningTasks.add(nextTask);
				
				// A task cancelled while waiting is not executed: the recursive call takes it off
				// the running list and out of _tasks, then starts the following one. The lock is
				// reentrant, so the nested call can take it again.
				if (!nextTask.isCancelled())
					nextTask.execute();
				else
					executeNextTask(nextTask);
			}
			
			// A paused task stays in _tasks because it will run again; only a task that finished,
			// failed or was cancelled leaves it here.
			if (!isLinkedTaskPaused) {
				_tasks.remove(task);
				fireAllTasksCompleted();
			}
		}
		
		// REMOVED is fired only after the lock is released.
		if (!isLinkedTaskPaused) {
			fireListChanged(ChangeType.REMOVED, task);
		}
	}

	private void executeNextTask(Task<?, ?, ?> task) {
		executeNextTask(task, false); 
	}

	/**
	 * Asks every known task to cancel with interruption allowed, then empties _tasks. This method
	 * does not touch the pending and running lists.
	 */
	public void cancelAllTask() {
		Iterator<Task<?, ?, ?>> iterator = iterator();

		while (iterator.hasNext()) {
			Task<?, ?, ?> next = iterator.next();
			next.cancel(true);
		}
		_tasks.clear();
	}
}
