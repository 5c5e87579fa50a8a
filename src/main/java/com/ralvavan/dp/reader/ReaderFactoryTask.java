package com.ralvavan.dp.reader;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Task chained after the download of a zave: once the document is on disk, it picks the reader of
 * its folder, with the name of the zave file as the integrity hash and the issue key as its salt,
 * and hands that reader to the notification of the finished download.
 */
public class ReaderFactoryTask extends Task<String[], SimpleProgress, Void>
{
	private final Context context;
	private final String finalDestPath;
	private final String filePath;
	private final String issueKey;
	private final TaskInfo taskInfo;

	public ReaderFactoryTask(Context context, String finalDestPath, String filePath, String issueKey, TaskInfo taskInfo)
	{
		super();
		// Keeps the application context rather than the caller's, so the task holds no activity;
		// the given context is used only when the application context is null.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.finalDestPath = finalDestPath;
		this.filePath = filePath;
		this.issueKey = issueKey;
		this.taskInfo = taskInfo;

		// same tag as the tasks of the download, so that the trackers of the issue find it
		HashMap<String, Object> tag = new HashMap<String, Object>();
		tag.put("KeyIssueID", issueKey);
		tag.put(TaskInfo.class.getName(), taskInfo);
		setTag(tag);
	}

	@Override
	protected Void process(String[] params) throws Exception
	{
		// Count of one: start reports through a listener, so process waits here until either
		// callback fires.
		final CountDownLatch determined = new CountDownLatch(1);
		ReaderFactory readerFactory = new ReaderFactory(context, finalDestPath);
		readerFactory.putExtraIntegrityInfo(filePath, issueKey);
		readerFactory.start(new IReaderFactory.EventsListener<Intent>()
		{
			@Override
			public void onDocTypeDetermined(Intent intent)
			{
				// Android requires a new task to start an activity from a non-activity context
				// such as the application context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Without task info the reader intent is dropped, but the latch is still released.
				if (taskInfo != null)
				{
					taskInfo.setIntentCompleted(intent);
				}
				determined.countDown();
			}

			@Override
			public void onDocTypeDeterminationException(Exception exception)
			{
				// nothing to open: the downloaded folder is no document
				determined.countDown();
			}
		});
		// Both callbacks count down, so this returns on success or failure; with no timeout, a
		// factory that never calls back blocks the task.
		determined.await();
		return null;
	}
}
