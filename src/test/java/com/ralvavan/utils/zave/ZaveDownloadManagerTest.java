package com.ralvavan.utils.zave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.ralvavan.tasks.TasksManagerService;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A single part zave is fetched from a local HTTP server and unzipped through the tasks service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZaveDownloadManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private final AtomicInteger requests = new AtomicInteger();
	private byte[] page;
	private byte[] zave;
	private ServiceController<TasksManagerService> service;

	@Before
	public void setUp() throws Exception {
		page = new byte[64 * 1024];
		new Random(42).nextBytes(page);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("documentInfo.xml"));
		zip.write("<document id=\"issue1\"/>".getBytes("UTF-8"));
		zip.closeEntry();
		zip.putNextEntry(new ZipEntry("pages/page1.bin"));
		zip.write(page);
		zip.closeEntry();
		zip.close();
		zave = bytes.toByteArray();

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/issue1.zave", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(200, zave.length);
			OutputStream body = exchange.getResponseBody();
			for (int i = 0; i < zave.length; i += 4096) {
				body.write(zave, i, Math.min(4096, zave.length - i));
				body.flush();
			}
			body.close();
		});
		final byte[] firstPart = zip("documentInfo.xml",
				"<document><resources><resource id=\"res2\" path=\"part2.zip\"/></resources></document>");
		final byte[] secondPart = zip("page2.txt", "second part");
		server.createContext("/multi/issue2.zave", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(200, firstPart.length);
			exchange.getResponseBody().write(firstPart);
			exchange.close();
		});
		server.createContext("/multi/part2.zip", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(200, secondPart.length);
			exchange.getResponseBody().write(secondPart);
			exchange.close();
		});
		server.start();

		// The unzip checks the free space of the external storage.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	private static byte[] zip(String name, String content) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content.getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	@After
	public void tearDown() {
		server.stop(0);
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void getZaveDownloadsAndUnzipsWithProgress() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final File storage = tmp.newFolder("zaves");
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/issue1.zave";

		ZaveDownloadManager manager = ZaveDownloadManager.getInstance(app);
		manager.setZaveDestinationPathBuilder(new ZaveDownloadManager.ZaveDestinationPathBuilder() {
			@Override
			public String buildPathFromId(Context context, String zaveId) {
				return storage.getAbsolutePath() + File.separator + zaveId;
			}
		});
		final List<Integer> progress = new ArrayList<Integer>();
		final List<String> completed = new ArrayList<String>();
		final List<Exception> errors = new ArrayList<Exception>();
		ZaveDownloadManager.ZaveDownloadManagerListener listener = new ZaveDownloadManager.ZaveDownloadManagerListener() {
			@Override
			public void onProgressChanged(String zaveId, HashMap<String, Object> metadatas, int p, int firstPart) {
				progress.add(p);
			}

			@Override
			public void onExceptionOccurred(String issueId, HashMap<String, Object> metadatas, Exception exception) {
				errors.add(exception);
			}

			@Override
			public void onCanceled(String issueId, HashMap<String, Object> metadatas) {
			}

			@Override
			public void onFirstPartCompleted(String issueId, HashMap<String, Object> metadatas, boolean hasMorePart) {
			}

			@Override
			public void onCompleted(String issueId, HashMap<String, Object> metadatas) {
				completed.add(issueId + " " + metadatas.get("title"));
			}
		};
		manager.addListener(listener);
		HashMap<String, Object> metadatas = new HashMap<String, Object>();
		metadatas.put("title", "Issue one");

		manager.getZave(app, "issue1", url, null, ZaveDownloadManager.ZaveType.SINGLEPART, null, null, null, metadatas);

		// The request waits for the tasks service, which the proxy asks the system to start.
		service = Robolectric.buildService(TasksManagerService.class, new Intent(app, TasksManagerService.class)).create();

		long end = System.currentTimeMillis() + 20000;
		while (completed.isEmpty() && errors.isEmpty()) {
			if (System.currentTimeMillis() > end) {
				fail("download not completed, progress " + progress);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		manager.removeListener(listener);

		assertTrue(errors.toString(), errors.isEmpty());
		assertEquals("[issue1 Issue one]", completed.toString());
		assertEquals(1, requests.get());
		File issue = new File(storage, "issue1");
		assertEquals("<document id=\"issue1\"/>", FileUtils.readFileToString(new File(issue, "documentInfo.xml"), "UTF-8"));
		assertArrayEquals(page, FileUtils.readFileToByteArray(new File(issue, "pages/page1.bin")));
		assertTrue(new File(issue, ".downloaded").exists());
		assertFalse("the zip is deleted once unzipped", new File(storage, "issue1.zave").exists());
		assertTrue(manager.isDownloaded("issue1"));

		// progress goes up to 100 without going back
		assertTrue(progress.toString(), progress.size() > 2);
		for (int i = 1; i < progress.size(); i++) {
			assertTrue(progress.toString(), progress.get(i) >= progress.get(i - 1));
		}
		assertEquals(100, (int) progress.get(progress.size() - 1));

		// the service stops itself once every task is done
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void multiPartZaveFetchesThePartsListedByTheFirstOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final File storage = tmp.newFolder("zaves");
		ZaveDownloadManager manager = ZaveDownloadManager.getInstance(app);
		manager.setZaveDestinationPathBuilder(new ZaveDownloadManager.ZaveDestinationPathBuilder() {
			@Override
			public String buildPathFromId(Context context, String zaveId) {
				return storage.getAbsolutePath() + File.separator + zaveId;
			}
		});
		final List<String> events = new ArrayList<String>();
		ZaveDownloadManager.ZaveDownloadManagerListener listener = new ZaveDownloadManager.ZaveDownloadManagerListener() {
			@Override
			public void onProgressChanged(String zaveId, HashMap<String, Object> metadatas, int p, int firstPart) {
			}

			@Override
			public void onExceptionOccurred(String issueId, HashMap<String, Object> metadatas, Exception exception) {
				events.add("error " + exception);
			}

			@Override
			public void onCanceled(String issueId, HashMap<String, Object> metadatas) {
				events.add("cancelled");
			}

			@Override
			public void onFirstPartCompleted(String issueId, HashMap<String, Object> metadatas, boolean hasMorePart) {
				events.add("first part, more " + hasMorePart);
			}

			@Override
			public void onCompleted(String issueId, HashMap<String, Object> metadatas) {
				events.add("completed " + issueId);
			}
		};
		manager.addListener(listener);
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/multi/issue2.zave";

		manager.getZave(app, "issue2", url, null, ZaveDownloadManager.ZaveType.MULTIPART, null, null, null, null);
		service = Robolectric.buildService(TasksManagerService.class, new Intent(app, TasksManagerService.class)).create();

		long end = System.currentTimeMillis() + 20000;
		while (!events.contains("completed issue2") && events.toString().indexOf("error") < 0) {
			if (System.currentTimeMillis() > end) {
				fail("download not completed, events " + events);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		manager.removeListener(listener);

		assertEquals("[first part, more true, completed issue2]", events.toString());
		assertEquals(2, requests.get());
		File issue = new File(storage, "issue2");
		assertEquals("second part", FileUtils.readFileToString(new File(issue, ".zavePart/res2/page2.txt"), "UTF-8"));
		assertTrue(manager.isDownloaded("issue2"));
	}
}
