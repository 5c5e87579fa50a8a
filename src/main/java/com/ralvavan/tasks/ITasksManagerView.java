package com.ralvavan.tasks;

import android.app.Notification;

/**
 * View of the tasks manager, shown as the notification of the foreground service.
 */
public interface ITasksManagerView {

	void setPresenter(Object presenter);

	Notification getNotification();

	int getId();

	void setErrorMessage(String errorMessage);

	/**
	 * The counts of finished and total tasks come alongside the progress of the current task.
	 */
	void setProgress(Task<?, ?, ?> task, int globalProgress, int taskFinished, int taskCount, GlobalProgress taskProgress);
}
