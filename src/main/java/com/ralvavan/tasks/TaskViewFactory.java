package com.ralvavan.tasks;

import android.content.Context;

/**
 * Creates the view told of the status of a task; it may return null for no view.
 */
public abstract class TaskViewFactory {

	/**
	 * Callers must accept null, which means the task has no view.
	 */
	public abstract ITaskStatus create(Context context, Task<?, ?, ?> task);
}
