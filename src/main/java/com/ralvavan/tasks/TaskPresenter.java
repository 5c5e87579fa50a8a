/*
 * Connects one Task to one view. It subscribes listeners to the task's start, progress,
 * completion, exception and cancel events, turns them into the TaskStatus kept in status, and
 * pushes status, progress and error text to the view. setModel registers the listeners; setView
 * installs a one-shot cancel handler and syncs the view with the task's current AsyncTask status.
 * An optional adapter is refreshed after progress and cancel updates.
 */
package com.ralvavan.tasks;

import android.os.AsyncTask.Status;
import android.widget.BaseAdapter;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.mvc.IPresenter;
import com.ralvavan.tasks.ITaskView.TaskStatus;

public class TaskPresenter<Progress, V extends ITaskView<Progress>> implements IPresenter<Task<?, Progress, ?>, V> {
	V _view = null;
	Task<?, Progress, ?> _task = null;
	Task<?, ?, ?> _currentTask = null;
	BaseAdapter _adapter = null;
	boolean _failed = false;
	boolean _cancelled = false;
	/**
	 * setModel reads this to choose between the global progress event and the task's own progress.
	 * It also lets the all-completed event through for tasks other than the tail.
	 */
	boolean _globalProgress = false;
	
	/**
	 * The actual status of the task managed by the presenter
	 */
	TaskStatus status = TaskStatus.PENDING;
	
	/**
	 * The listeners are kept in fields, so they stay referenced as long as the presenter does
	 * while the task holds them through its addWeak methods.
	 */
	GenericEvent<GlobalProgress> globalProgressListener = new GenericEvent<GlobalProgress>() {
		@Override
		public void performed(Object sender, EventArgs<GlobalProgress> e) {
			if (_view != null) {
				_view.setProgress(e.getValue1());
			}
		}
	};

	SimpleEvent startListener = new SimpleEvent() {
		@Override
		public void performed(Object sender) {
			status = TaskStatus.RUNNING;
			if (_view != null) {
				_view.setStatus(status);
			}
		}
	};
	GenericEvent<Progress> progressListener = new GenericEvent<Progress>() {
		@Override
		public void performed(Object sender, EventArgs<Progress> e) {
			_failed = false;
			_cancelled = false;
			if (_view != null) {
				_view.setProgress(e.getValue1());
				
				if(_adapter!=null)_adapter.notifyDataSetChanged();
			}
		}
	};

	SimpleEvent allTasksCompletedListener = new SimpleEvent() {
		@Override
		public void performed(Object sender) {
			// Without global progress, only the presenter of the last task in a chain reacts. Only
			// a RUNNING status moves to ALLCOMPLETED, so a FAILED or CANCELLED status is kept.
			if (_view != null && (_globalProgress || _task == _task.tail())) {
				if(status ==TaskStatus.RUNNING)
				{
					status = TaskStatus.ALLCOMPLETED;
					_view.setStatus(status);
				}
			}
		}
	};
	
	GenericEvent<Exception> exceptionListener = new GenericEvent<Exception>() {
		@Override
		public void performed(Object sender, EventArgs<Exception> e) {
			
			status=TaskStatus.FAILED;
			
			if (_view != null) {
				// The error text is sent before the FAILED status, so the view already holds the
				// message when setStatus runs.
				_view.setErrorMessage(e.getValue1().getMessage());
				_view.setStatus(status);
			}
		}
	};

	SimpleEvent cancelledListener = new SimpleEvent() {
		@Override
		public void performed(Object sender) {
			status=TaskStatus.CANCELLED;
			if (_view != null){
				_view.setStatus(status);
				if(_adapter!=null)_adapter.notifyDataSetChanged();
			}
		}
	};

	public TaskPresenter(){}
	
	public <Model extends Task<?, Progress, ?>> TaskPresenter(Model task, V view, boolean globalProgress) {
		// The flag is set before setModel because setModel reads it to pick which progress
		// listener to register.
		this._globalProgress = globalProgress;

		// setModel runs while _view is still null, so the task id reaches the view through setView
		// instead.
		setModel(task);
		setView(view);
	}
	
	public <Model extends Task<?, Progress, ?>> TaskPresenter(Model task, V view) {
		this(task, view, false);
	}	

	@Override
	public Task<?, Progress, ?> getModel() {
		return _task;
	}

	@Override
	public V getView() {
		return _view;
	}

	@Override
	public void setModel(Task<?, Progress, ?> task) {
		this._task = task;
		
		if (this._task != null) {
			if (this._globalProgress) {
				this._task.addWeakGlobalProgressListener(globalProgressListener);
			} else {
				this._task.addWeakProgressListener(progressListener);
			}
			
			this._task.addWeakAllTasksCompleteListener(allTasksCompletedListener);
			this._task.addWeakStartListener(startListener);
			this._task.addWeakExceptionListener(exceptionListener);
			this._task.addWeakCancelListener(cancelledListener);
			
			if (this._view != null)
				this._view.setTaskId(this._task.getId());
		}
		
	}

	@Override
	public void setView(V view) {
		this._view = view;
		
		if (this._view != null) {
			// One-shot handler: it cancels the task with interruption allowed, then removes itself
			// from the view.
			this._view.setCancelListener(new SimpleEvent() {	
				@Override
				public void performed(Object sender) {
					if (_task != null){
						_task.cancel(true);
					}
					
					_view.setCancelListener(null);
				}
			});
			
			if (_task != null) {
				Status taskStatus = _task.getStatus();
				
				// AsyncTask's FINISHED maps to COMPLETED; the view then receives the resulting
				// status along with the task id.
				if(taskStatus==Status.PENDING) status=TaskStatus.PENDING;
				else if(taskStatus==Status.RUNNING) status=TaskStatus.RUNNING;
				else if(taskStatus==Status.FINISHED) status=TaskStatus.COMPLETED;
				
				 _view.setStatus(status);
				 
				 Long taskId=_task.getId();
				 _view.setTaskId(taskId);
			}
		}
	}

	@Override
	public void setAdapter(BaseAdapter adapter) {
		_adapter = adapter;
	}
}
