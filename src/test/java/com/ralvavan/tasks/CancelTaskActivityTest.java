/*
 * Starts the task service with a two-task chain whose head loops until it is cancelled, and waits
 * for the head to start. It then opens the cancel screen with the second task's id and taps the
 * dialog's positive button. Next it polls, driving the main looper, until the head's cancel
 * listener has recorded an entry. Finally it checks that the head is cancelled, the activity is
 * finishing and the service holds no tasks.
 */
package com.ralvavan.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ralvavan.events.SimpleEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The confirm screen cancels the chain of the task whose id it is given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CancelTaskActivityTest {

	/**
	 * Set only inside the test, so tearDown destroys the service even when an assertion throws
	 * part way through.
	 */
	private ServiceController<TasksManagerService> service;
	private final List<String> events = new ArrayList<String>();

	/**
	 * Records the head's cancel notification; the second polling loop waits for exactly this
	 * entry.
	 */
	private final SimpleEvent cancelled = new SimpleEvent() {
		@Override
		public void performed(Object sender) {
			events.add("cancelled");
		}
	};

	@After
	public void tearDown() {
		if (service != null)
			service.destroy();
	}

	/**
	 * Marks itself started, then checks isCancelled every 5 ms, so it stays in process until the
	 * chain is cancelled. started is volatile so a write from the thread running process is seen
	 * by the test loop.
	 */
	private static class Waiting extends Task<String, Integer, String> {
		volatile boolean started;

		@Override
		protected String process(String params) throws Exception {
			started = true;
			while (!isCancelled())
				Thread.sleep(5);
			return null;
		}
	}

	@Test
	public void yesCancelsTheTaskChain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(TasksManagerService.class, new Intent(app, TasksManagerService.class)).create();
		Waiting head = new Waiting();
		Waiting second = new Waiting();
		head.linkedTo(second);
		head.addWeakCancelListener(cancelled);
		service.get().post(head);
		// A single 10-second deadline covers both waits below, so starting and cancelling together
		// must fit inside it.
		long end = System.currentTimeMillis() + 10000;
		while (!head.started) {
			if (System.currentTimeMillis() > end)
				fail("task not started");
			// Drains main-looper messages so work the service posts there can go on while the test
			// thread sleeps.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}

		// the id of the second task leads to the head of its chain
		Intent intent = new Intent(app, CancelTaskActivity.class).putExtra("TASK_ID", second.getId().longValue());
		CancelTaskActivity activity = Robolectric.buildActivity(CancelTaskActivity.class, intent).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Do you want to cancel this download?", shadowOf(dialog).getMessage().toString());
		// The id given was the second task's, yet the assertions below look at the head, so the
		// tap acts on the chain from its first task.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		while (!events.contains("cancelled")) {
			if (System.currentTimeMillis() > end)
				fail("task not cancelled");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue(head.isCancelled());
		assertTrue(activity.isFinishing());
		// An empty iterator shows the cancelled chain was also taken out of the service's tasks.
		assertFalse(service.get().iterator().hasNext());
	}
}
