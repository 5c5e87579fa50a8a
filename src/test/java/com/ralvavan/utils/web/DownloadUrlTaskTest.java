package com.ralvavan.utils.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.TasksManager;
import com.ralvavan.zip.UnzipTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A download chained to an unzip, run by the tasks manager, cancelled or failing on the way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadUrlTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	/**
	 * Holds the slow response after its first block; tearDown also counts it down so the handler
	 * does not keep waiting.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Sends a first block, then waits before sending the rest.
		server.createContext("/slow.zip", exchange -> {
			byte[] block = new byte[8192];
			// Declares 16 blocks, 131072 bytes, but sends only the first until released, so the
			// download stays incomplete meanwhile.
			exchange.sendResponseHeaders(200, block.length * 16);
			OutputStream body = exchange.getResponseBody();
			body.write(block);
			body.flush();
			try {
				release.await(10, TimeUnit.SECONDS);
				for (int i = 1; i < 16; i++) {
					body.write(block);
					body.flush();
				}
				body.close();
			} catch (Exception e) {
				exchange.close();
			}
		});
		server.createContext("/missing.zip", exchange -> {
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		// Released before stopping so no handler is still waiting on the latch.
		release.countDown();
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Twenty seconds at most; idling the main looper runs the listener calls posted to it.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timeout, events " + events);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	private final SimpleEvent cancelled = new SimpleEvent() {
		@Override
		public void performed(Object sender) {
			events.add("cancelled");
		}
	};

	private final SimpleEvent allCompleted = new SimpleEvent() {
		@Override
		public void performed(Object sender) {
			events.add("all completed");
		}
	};

	private final GenericEvent<Exception> failed = new GenericEvent<Exception>() {
		@Override
		public void performed(Object sender, EventArgs<Exception> arg) {
			events.add("failed " + sender.getClass().getSimpleName());
		}
	};

	private final GenericEvent<SimpleProgress> progress = new GenericEvent<SimpleProgress>() {
		@Override
		public void performed(Object sender, EventArgs<SimpleProgress> arg) {
			// the first block of the file has been written
			if (arg.getValue1().getProgress() > 0 && !events.contains("progress"))
				events.add("progress");
		}
	};

	private DownloadUrlTask chain(String path, File zip, File target) {
		Application app = RuntimeEnvironment.getApplication();
		DownloadUrlTask download = new DownloadUrlTask(app, url(path), zip.getAbsolutePath());
		UnzipTask unzip = new UnzipTask(app, zip.getAbsolutePath(), target.getAbsolutePath(), true);
		// The unzip is chained to run after the download.
		download.linkedTo(unzip, true);
		// The listeners are held weakly, so they are fields of the test: as locals they could be
		// collected before the events come.
		download.addWeakCancelListener(cancelled);
		download.addWeakAllTasksCompleteListener(allCompleted);
		download.addWeakExceptionListener(failed);
		download.addWeakProgressListener(progress);
		return download;
	}

	@Test
	public void cancelStopsTheDownloadAndTheChain() throws Exception {
		// The parts folder does not exist yet; the file showing up after the first block means the
		// download creates it.
		File zip = new File(tmp.getRoot(), "parts/slow.zip");
		File target = new File(tmp.getRoot(), "slow");
		TasksManager manager = new TasksManager();
		DownloadUrlTask download = chain("/slow.zip", zip, target);

		manager.post(download);
		// After the first block the file exists but is incomplete.
		waitFor(() -> events.contains("progress"));
		assertTrue(zip.exists());

		// Cancelled while the server still holds the rest of the body.
		download.head().cancel(true);
		release.countDown();
		waitFor(() -> events.contains("cancelled"));

		// A cancel must not also be reported as a failure or as completion.
		assertEquals("[progress, cancelled]", events.toString());
		assertFalse("the partial file is removed", zip.exists());
		assertFalse(target.exists());
		// Cancelled tasks are dropped from the manager.
		assertTrue(manager.getTasks().isEmpty());
	}

	@Test
	public void httpErrorFailsTheChainBeforeTheUnzip() throws Exception {
		File zip = new File(tmp.getRoot(), "missing.zip");
		File target = new File(tmp.getRoot(), "missing");
		TasksManager manager = new TasksManager();

		manager.post(chain("/missing.zip", zip, target));
		// The failure must come from the download itself, so the unzip never starts.
		waitFor(() -> events.contains("failed DownloadUrlTask"));

		// Nothing is written for a 404.
		assertFalse(zip.exists());
		assertFalse(target.exists());
		assertTrue(manager.getTasks().isEmpty());
		assertFalse(events.contains("all completed"));
	}
}
