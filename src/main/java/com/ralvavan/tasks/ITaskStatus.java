package com.ralvavan.tasks;

/**
 * View told of the status of a task.
 */
public interface ITaskStatus {

	/**
	 * Values come from ITaskView.TaskStatus.
	 */
	void setStatus(ITaskView.TaskStatus status);

	void setErrorMessage(String message);
}
