/*
 * Turns a task's completion into a stacked Android notification. The content comes from the
 * TaskInfo stored in the task's tag map under the TaskInfo class name, or from an empty default
 * TaskInfo when none is found. Only the COMPLETED status posts anything; every other status is
 * ignored.
 */
package com.ralvavan.tasks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ralvavan.tasks.ITaskView.TaskStatus;
import com.ralvavan.utils.R;
import com.ralvavan.utils.notifications.NotificationStackWrapper;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class TaskNotifView implements ITaskStatus {
	private Task<?, ?, ?> _task;
	private Context _context;
	
	private TaskInfo _taskInfo;
	private int _id = 11721614;


	public TaskNotifView(Context context, Task<?, ?, ?> task) {
		_task = task;
		_context = context;
		
		try {
			// If the tag is not a HashMap, the cast throws; the catch lets the constructor fall
			// through to the default TaskInfo.
			@SuppressWarnings("unchecked")
			final HashMap<String, TaskInfo> map = (HashMap<String, TaskInfo>)_task.getTag();
			
			if (map != null && map.containsKey(TaskInfo.class.getName()))
				_taskInfo = map.get(TaskInfo.class.getName());
		} catch (Exception e) {
			// unexpected tag content: the default info is used below
		}
		
		if(_taskInfo==null) _taskInfo= new TaskInfo();
	}

    @Override
    public void setStatus(TaskStatus status) {
			// Both the success title and the success text must be non-empty, so the default
			// TaskInfo never posts here.
			if (status == TaskStatus.COMPLETED 
					&& !TextUtils.isEmpty(_taskInfo.getTextForSuccess()) && !TextUtils.isEmpty(_taskInfo.getTitleForSuccess())) {
				
				int icon = _taskInfo.getIconResource();
				NotificationCompat.Builder builder = new NotificationCompat.Builder(_context);
				builder.setSmallIcon(_taskInfo.getSmallIconResource());
				builder.setLargeIcon(_taskInfo.getIconBitmap());
				builder.setAutoCancel(true);
				builder.setContentTitle(_taskInfo.getTitleForSuccess());
				builder.setContentText(_taskInfo.getTextForSuccess());
				builder.setTicker(_taskInfo.getTextForSuccess());
				Intent intent = _taskInfo.getIntentCompleted();
				
		    	// The expanded line starts with the current time in the default locale's short
		    	// format, followed by the stacked separator, for example 10:42 and " - ".
		    	String expandString= DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date())+_taskInfo.getStackedSeparator();
		    	String title= _taskInfo.getStackedTextSuccess();
		    	String subHeader= _taskInfo.getStackedSummarySuccess();
		    	
		    	// Counts the notifications already shown under the shared stack id, plus this one.
		    	// With two already shown, stackedCount is 3 and "-number-" in the string resource
		    	// becomes 3, which then replaces the success title. With none shown, the count is
		    	// 1 and the single success title is kept.
		    	int stackedCount= NotificationStackWrapper.loadDisplayedNotifications(_context, 11721613).size()+1;
		    	String contentTitle= _context.getString(R.string.downloads_complete).replace("-number-", String.valueOf(stackedCount));
		    	if(stackedCount>1) builder.setContentTitle(contentTitle);
		    	
		    	NotificationStackWrapper.postStackedNotification(_context, 11721613, builder, icon, contentTitle, expandString, title,  subHeader, intent, null);
			}
		
	}

	@Override
	public void setErrorMessage(String message) {
	}
	
}
