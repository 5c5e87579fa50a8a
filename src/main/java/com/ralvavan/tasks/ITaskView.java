package com.ralvavan.tasks;

import com.ralvavan.events.SimpleEvent;

/**
 * View of one task: its status, its progress and a cancel action.
 */
public interface ITaskView<Progress> extends ITaskStatus {

	public enum TaskStatus {
		/**
		 * ALLCOMPLETED is a separate value from COMPLETED. A check for one does not match the
		 * other.
		 */
		PENDING, RUNNING, COMPLETED, ALLCOMPLETED, FAILED, CANCELLED
	}

	void setProgress(Progress progress);

	/**
	 * A bare null argument can be ambiguous between the two setProgress overloads, so cast it.
	 */
	void setProgress(GlobalProgress progress);

	void setTaskId(Long taskId);

	void setCancelListener(SimpleEvent cancelListener);
}
