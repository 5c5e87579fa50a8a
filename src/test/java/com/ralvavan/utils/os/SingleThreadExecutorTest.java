/*
 * Uses a task that records its background thread, can block on a latch, and upper-cases its
 * string; postExecute tags whether it ran on the main looper. The first test holds the first of
 * three tasks on a latch so the second can be cancelled while queued. It then checks run order,
 * the thread that delivered results, and that one background thread did the work. The second test
 * passes a null string so doInBackground throws, then checks the cancel callback and the PENDING
 * status.
 */
package com.ralvavan.utils.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Tasks posted to one executor run one after the other, their results coming back on the main
 * thread; a task cancelled before its turn is not run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SingleThreadExecutorTest {

	/**
	 * Synchronized because the executor's thread appends to it while the test thread reads it.
	 */
	private final List<String> background = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> results = new ArrayList<String>();
	private final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());

	private class Upper extends Task<String, String> {
		private final CountDownLatch gate;

		Upper(String data, CountDownLatch gate) {
			super(data);
			this.gate = gate;
		}

		@Override
		public String doInBackground() {
			threads.add(Thread.currentThread());
			try {
				// The 5-second timeout stops an unreleased gate from holding the executor thread
				// for good.
				if (gate != null)
					gate.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// An interrupt while waiting returns null before anything is recorded.
				return null;
			}
			background.add(_data);
			// With _data null this throws a NullPointerException, which is how the second test
			// makes the task throw.
			return _data.toUpperCase();
		}

		@Override
		public void postExecute(String object) {
			// Appends @main or @other so the test sees which thread delivered the result.
			results.add(object + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
		}

		@Override
		public void onCancelled() {
			results.add(_data + " cancelled");
		}
	}

	@Test
	public void postedTasksRunInTurn() throws Exception {
		SingleThreadExecutor executor = new SingleThreadExecutor("test-executor");
		CountDownLatch gate = new CountDownLatch(1);
		Upper first = new Upper("a", gate);
		Upper second = new Upper("b", null);
		Upper third = new Upper("c", null);

		first.executeOnExecutor(executor);
		second.executeOnExecutor(executor);
		third.executeOnExecutor(executor);
		// still waiting behind the first one
		second.cancel();
		gate.countDown();

		waitFor("C@main");
		executor.terminate();

		assertEquals("[a, c]", background.toString());
		// Expected first because the cancel was made before the gate opened and any result could
		// be posted.
		assertEquals("b cancelled", results.get(0));
		results.removeAll(Collections.singleton("b cancelled"));
		assertEquals("[A@main, C@main]", results.toString());
		assertEquals(Task.TaskStatus.FINISHED, third.getStatus());
		// The first and last recorded runs share one thread, and that thread is not the test's
		// own.
		assertEquals(threads.get(0), threads.get(threads.size() - 1));
		assertNotEquals(Thread.currentThread(), threads.get(0));
	}

	@Test
	public void taskThatThrowsEndsCancelled() throws Exception {
		SingleThreadExecutor executor = new SingleThreadExecutor("test-executor");
		// no text to upper-case: the background work throws
		Upper failing = new Upper(null, null);
		failing.executeOnExecutor(executor);

		waitFor("null cancelled");
		executor.terminate();
		// A task whose background work threw stays PENDING rather than FINISHED.
		assertEquals(Task.TaskStatus.PENDING, failing.getStatus());
	}

	private void waitFor(String result) throws InterruptedException {
		// 10-second deadline; each round drains the main looper so postExecute and onCancelled
		// messages are delivered.
		long end = System.currentTimeMillis() + 10000;
		while (!results.contains(result)) {
			if (System.currentTimeMillis() > end)
				fail("results " + results);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}
}
