/*
 * Marks downloads complete through TaskNotifView and reads back the notifications Robolectric
 * records. Two completions under one id merge into a single notification whose title gives the
 * count, with number 2 and two entries in the wrapper's stored list. A RUNNING status in between
 * adds nothing. The merged notification's content intent is handed straight to the wrapper's
 * onReceive, which should empty the list and start the intent held in the task info.
 */
package com.ralvavan.utils.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralvavan.tasks.ITaskView;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TaskNotifView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/**
 * Completed downloads stack into one notification until it is clicked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationStackWrapperTest {

	/**
	 * Builds a task whose process does nothing, carrying a TaskInfo in a tag map under the
	 * TaskInfo class name. In that info, the open intent is the fifth argument and the completed
	 * title and text are the ninth and tenth.
	 */
	private Task<?, ?, ?> downloadOf(String title, Intent open) {
		TaskInfo info = new TaskInfo(0, null, null, null, open, null, "Downloading", title, "Download complete",
				title + " is ready", "", "", "", "");
		info.setImages(0, null, null, android.R.drawable.stat_sys_download_done);
		Task<String, Integer, String> task = new Task<String, Integer, String>() {
			@Override
			protected String process(String params) {
				return null;
			}
		};
		HashMap<String, Object> tag = new HashMap<String, Object>();
		tag.put(TaskInfo.class.getName(), info);
		task.setTag(tag);
		return task;
	}

	@Test
	public void completedDownloadsStackUntilClicked() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = new Intent("com.ralvavan.OPEN_ISSUE");

		new TaskNotifView(app, downloadOf("Issue 1", open)).setStatus(ITaskView.TaskStatus.COMPLETED);
		// The channel constant is also used as the notification id when reading it back.
		Notification first = shadowOf(manager).getNotification(NotificationStackWrapper.NOTIFICATION_CHANNEL_DOWNLOAD_FINISHED);
		assertEquals("Download complete", first.extras.getString(Notification.EXTRA_TITLE));

		// A running download is no completed one and posts nothing.
		new TaskNotifView(app, downloadOf("Issue 2", open)).setStatus(ITaskView.TaskStatus.RUNNING);
		new TaskNotifView(app, downloadOf("Issue 2", open)).setStatus(ITaskView.TaskStatus.COMPLETED);
		Notification second = shadowOf(manager).getNotification(NotificationStackWrapper.NOTIFICATION_CHANNEL_DOWNLOAD_FINISHED);
		// Once a second completion arrives, the title turns from the single completion's text into
		// a count.
		assertEquals("2 downloads complete", second.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(2, second.number);
		// One notification in total: the second completion replaced the first rather than adding
		// another.
		assertEquals(1, shadowOf(manager).size());
		assertEquals(2, NotificationStackWrapper.loadDisplayedNotifications(app, NotificationStackWrapper.NOTIFICATION_CHANNEL_DOWNLOAD_FINISHED).size());

		// The click goes to the wrapper, which empties the stack and opens the issue.
		Intent click = shadowOf(second.contentIntent).getSavedIntent();
		assertEquals(NotificationStackWrapper.INTENT_ACTION_CLICKED, click.getAction());
		// Calls the receiver directly instead of broadcasting, so its effects can be checked
		// straight away.
		new NotificationStackWrapper().onReceive(app, click);

		assertEquals(0, NotificationStackWrapper.loadDisplayedNotifications(app, NotificationStackWrapper.NOTIFICATION_CHANNEL_DOWNLOAD_FINISHED).size());
		// The started activity carries the action of the open intent stored in the task info.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertNotNull(opened);
		assertEquals("com.ralvavan.OPEN_ISSUE", opened.getAction());
	}
}
