/*
 * Checks two behaviours of the task queue. Three two-step chains posted to a bare TasksManager run
 * one at a time, and each step gets the previous step's result. A throwing head stops its own
 * chain without holding up the next one, and per-chain and manager-wide events are recorded in
 * order. In the second test, posting two tagged tasks to the service leaves a progress
 * notification whose tap launches the intent of the second task.
 */
package com.ralvavan.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Posted chains run one after the other; a failing chain hands on to the next one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TasksManagerTest {

	/**
	 * Synchronized because steps append from whichever thread runs process while the test thread
	 * reads the list for its failure message.
	 */
	private final List<String> runs = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> events = new ArrayList<String>();

	/**
	 * Records name(params) on each run and returns its own name, which then arrives as the next
	 * step's params. With fails set, it throws instead of returning.
	 */
	private class Step extends Task<String, Integer, String> {
		private final String name;
		private final boolean fails;

		Step(String name, boolean fails) {
			this.name = name;
			this.fails = fails;
		}

		@Override
		protected String process(String params) throws Exception {
			runs.add(name + "(" + params + ")");
			if (fails)
				throw new IllegalStateException(name + " failed");
			return name;
		}
	}

	private final SimpleEvent allCompleted = new SimpleEvent() {
		@Override
		public void performed(Object sender) {
			// The sender is cast to Step and asked for its head, so each entry names the chain by
			// its first step, for example completed a1.
			events.add("completed " + ((Step) ((Step) sender).head()).name);
		}
	};

	private final GenericEvent<Exception> failed = new GenericEvent<Exception>() {
		@Override
		public void performed(Object sender, EventArgs<Exception> arg) {
			events.add(arg.getValue1().getMessage());
		}
	};

	private final SimpleEvent nothingLeft = new SimpleEvent() {
		@Override
		public void performed(Object sender) {
			events.add("all done");
		}
	};

	/**
	 * Builds first followed by second, with the listeners on the head only; only the first step
	 * can be made to throw.
	 */
	private Step chain(String first, String second, boolean firstFails) {
		Step head = new Step(first, firstFails);
		head.linkedTo(new Step(second, false));
		head.addWeakAllTasksCompleteListener(allCompleted);
		head.addWeakExceptionListener(failed);
		return head;
	}

	@Test
	public void chainsRunInTurnAndAFailureHandsOn() throws Exception {
		TasksManager manager = new TasksManager();
		manager.addWeakAllTasksCompletedListener(nothingLeft);

		manager.post(chain("a1", "a2", false));
		manager.post(chain("b1", "b2", true));
		manager.post(chain("c1", "c2", false));

		// Waits for the manager-wide event, draining the main looper each round; after 10 seconds
		// it fails with both lists so the order reached is visible.
		long end = System.currentTimeMillis() + 10000;
		while (!events.contains("all done")) {
			if (System.currentTimeMillis() > end)
				fail("runs " + runs + " events " + events);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}

		// each task gets the result of the one before it; b2 never runs after b1 failed
		assertEquals("[a1(null), a2(a1), b1(null), c1(null), c2(c1)]", runs.toString());
		// The b chain logs its exception message and no completed b1, so a throwing chain reports
		// the error in place of completion, and the c chain still follows.
		assertEquals("[completed a1, b1 failed, completed c1, all done]", events.toString());
		assertTrue(manager.getTasks().isEmpty());
	}

	@Test
	public void progressNotificationOpensTheLatestTasksIntent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Static setting, cleared before the service is created.
		TasksManagerService.setView(null);
		ServiceController<TasksManagerService> service = Robolectric.buildService(TasksManagerService.class).create();
		try {
			for (String issue : new String[] { "1", "2" }) {
				Step step = new Step("issue " + issue, false);
				HashMap<String, Object> tag = new HashMap<String, Object>();
				// The fifth argument is the intent the notification opens; between the two tasks
				// only its issue extra and the title differ.
				tag.put(TaskInfo.class.getName(), new TaskInfo(android.R.drawable.stat_sys_download, null, null,
						new Intent(Intent.ACTION_VIEW).putExtra("issue", issue), null, null, "Downloading", "issue " + issue,
						"", "", "", "", "", ""));
				step.setTag(tag);
				// Advances the main looper's clock by 600 ms and runs what falls due before each
				// post, so the two posts happen at distinct times.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
				service.get().post(step);
			}

			// a tap on the progress notification opens the issue now downloading
			NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// Fires the notification's content intent; Robolectric records the resulting activity
			// start on the application's shadow.
			shadowOf(notifications).getNotification(11721614).contentIntent.send();
			// The expected value is 2, so the notification follows the task posted last, not the
			// first.
			assertEquals("2", shadowOf(app).getNextStartedActivity().getStringExtra("issue"));
		} finally {
			service.destroy();
		}
	}
}
